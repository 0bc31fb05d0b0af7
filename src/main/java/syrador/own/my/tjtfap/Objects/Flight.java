package syrador.own.my.tjtfap.Objects;

/**
 * A user's flight, stored under flight/<uid>: the airport and the date.
 */
public class Flight {

    private String airport;
    private String date;

    public Flight() {
    }

    public Flight(String airport, String date) {
        this.airport = airport;
        this.date = date;
    }

    public String getAirport() { return airport; }
    public void setAirport(String airport) { this.airport = airport; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
