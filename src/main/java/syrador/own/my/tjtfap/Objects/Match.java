package syrador.own.my.tjtfap.Objects;

/**
 * A match between the user who made it (matcher) and the other user (matchee), pushed under
 * "match".
 */
public class Match {

    private String matcher_id;
    private String matchee_id;
    private boolean accepted;

    public Match() {
    }

    public Match(String matcher_id, String matchee_id, boolean accepted) {
        this.matcher_id = matcher_id;
        this.matchee_id = matchee_id;
        this.accepted = accepted;
    }

    public String getMatcher_id() { return matcher_id; }
    public void setMatcher_id(String matcher_id) { this.matcher_id = matcher_id; }
    public String getMatchee_id() { return matchee_id; }
    public void setMatchee_id(String matchee_id) { this.matchee_id = matchee_id; }
    public boolean getAccepted() { return accepted; }
    public void setAccepted(boolean accepted) { this.accepted = accepted; }
}
