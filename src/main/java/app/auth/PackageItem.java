package app.auth;

/**
 * One membership pack of the pack list; price is the display text ("9.90").
 */
public final class PackageItem {
    public final long id;
    public final String name;
    public final String slogan;
    public final int membershipDays;
    public final int bonusDays;
    public final String price;

    public PackageItem(long id, String name, String slogan, int membershipDays, int bonusDays, String price) {
        this.id = id;
        this.name = name;
        this.slogan = slogan;
        this.membershipDays = membershipDays;
        this.bonusDays = bonusDays;
        this.price = price;
    }
}
