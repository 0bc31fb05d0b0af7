package syrador.own.my.tjtfap.Objects;

/**
 * A block pushed under "block": "block" holds the id of the user who blocks, "blocked" the id of
 * the blocked user.
 */
public class Block {

    private String block;
    private String blocked;

    public Block() {
    }

    public Block(String block, String blocked) {
        this.block = block;
        this.blocked = blocked;
    }

    public String getBlock() { return block; }
    public void setBlock(String block) { this.block = block; }
    public String getBlocked() { return blocked; }
    public void setBlocked(String blocked) { this.blocked = blocked; }
}
