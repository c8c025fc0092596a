package mx.solvaria.walletuilib.module.fragments.services;

/**
 * A company of the services catalogue as the bill-pay spinner and the recharge carousel show it:
 * its name and its logo as a base64 image.
 */
public class Company {

    private String name;
    private String image64;

    public Company(String name, String image64) {
        this.name = name;
        this.image64 = image64;
    }

    public String getName() {
        return name;
    }

    public String getImage64() {
        return image64;
    }

    /** The name, as the bill-pay screen reads the spinner's selected item. */
    @Override
    public String toString() {
        return name;
    }
}
