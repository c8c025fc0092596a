package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

/**
 * An air-time amount that the recharge screen offers as a button.
 */
public class AmountTAE {

    private String amount;

    public AmountTAE(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }
}
