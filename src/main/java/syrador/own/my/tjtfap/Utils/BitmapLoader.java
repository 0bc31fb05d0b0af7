package syrador.own.my.tjtfap.Utils;

/**
 * Type of an unused field of ProfileFragment; images are loaded with Glide.
 */
public class BitmapLoader {
}
