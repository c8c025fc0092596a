package IDTech.MSR.XMLManager;

/**
 * Stand-in for the IDTech SDK's audio-jack profile of a phone model: the model it was found for,
 * the output sample rate, the polarity of the output wave and the reader's baud rate.
 */
public class StructConfigParameters {

    private String modelNumber = "";
    private int frequenceOutput = 48000;
    private int directionOutputWave;
    private int baudRate = 9600;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public int getFrequenceOutput() {
        return frequenceOutput;
    }

    public void setFrequenceOutput(int frequenceOutput) {
        this.frequenceOutput = frequenceOutput;
    }

    public int getDirectionOutputWave() {
        return directionOutputWave;
    }

    public void setDirectionOutputWave(int directionOutputWave) {
        this.directionOutputWave = directionOutputWave;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
}
