/*
 * Plain bean with a public no-argument constructor and one getter and setter per field, the shape
 * needed to fill it from stored data or write it back.
 */
package syrador.own.my.tjtfap.Objects;

/**
 * An airport from assets/airports.json; the one a user picks is stored under airport/<uid> with
 * that user's id.
 */
public class Airport {

    private String id;
    private String ident;
    private String name;
    /**
     * Both double fields default to 0.0 when never set, so a stored 0 cannot be told apart from a
     * missing value.
     */
    private double lan;
    private double lon;
    private String iso_country;
    private String municipality;
    private String user_id;

    /**
     * Needed for reflection-based creation; fields stay null or zero until the setters run.
     */
    public Airport() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIdent() { return ident; }
    public void setIdent(String ident) { this.ident = ident; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getLan() { return lan; }
    public void setLan(double lan) { this.lan = lan; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String getIso_country() { return iso_country; }
    public void setIso_country(String iso_country) { this.iso_country = iso_country; }
    public String getMunicipality() { return municipality; }
    public void setMunicipality(String municipality) { this.municipality = municipality; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
}
