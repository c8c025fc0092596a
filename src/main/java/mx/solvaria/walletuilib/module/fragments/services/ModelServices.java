package mx.solvaria.walletuilib.module.fragments.services;

/**
 * A row of the services list that CustomAdapterServices shows: its label.
 */
public class ModelServices {

    private String label;

    public ModelServices(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
