/*
 * Evaluates a hexadecimal cardholder verification rule list and a four-digit usage-control value,
 * and records the outcome in boolean flags and a last-rule string that callers read through
 * getters. setList stores the list and checks its shape, setting bisvalidCVM. validCVM must come
 * after it: getTAGs splits the part after the first 16 characters into four-character rules only
 * when that flag is set, readArray walks them in order until one hits an exit case, and a few
 * suffix checks can then override the result. appUsageControl works on its own, expanding four hex
 * digits to 16 bits and raising the domestic, international and ATM flags.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class CardholderVerifMethod {
    private static final String TAG = "CardholderVerifMethod";
    /**
     * Raw four-character rule last reached, or a fixed "3F00", "0000" or "0002" code; getSlastcvm
     * adds a two-character suffix when it is read.
     */
    private String slastcvm;
    /**
     * Whole list as passed to setList; only the characters from index 16 on are split into rules.
     */
    private String slist;
    private String saip;
    private String stsi;
    private boolean bddasuppor;
    private boolean bissuerauthsupport;
    private boolean bissuerauthperformed;
    private boolean bscriptperformed;
    private boolean bcvmsupport;
    private boolean bcvmperformed;
    private boolean bnocvmrequired;
    private boolean bisvalidCVM;
    private boolean bisValidDomestic;
    private boolean bisValidInternational;
    private boolean bvalidterminalotherATM;
    private boolean bcvResult;
    private boolean bunrecognizedcvm;
    private boolean bpinentryrequiered;
    private boolean bcvmNotPerformed;
    private boolean bcvmNotSuccess;
    private boolean bfailcvm;
    private String scasesignature;
    private String scasenocmv;
    private boolean bacceptSignature;
    /**
     * When true, a rule with first byte 00 and second byte 00, 02 or 06 to 09 ends readArray at
     * once; initValues and setList assign it false.
     */
    private boolean bisOverY;
    /**
     * Four-character rules in list order; readArray skips null slots.
     */
    private String[] arrorderTags;

    /**
     * initValues runs only here, so flags are reset once per instance; later calls add to the
     * results of earlier ones rather than starting over.
     */
    public CardholderVerifMethod() {
        initValues();
    }

    private void initValues() {
        setBacceptSignature(false);
        setBcvmNotPerformed(false);
        setBcvmNotSuccess(false);
        setBcvmperformed(false);
        setBcvmsupport(false);
        setBcvResult(false);
        setBddasuppor(false);
        setBfailcvm(false);        // default
        setBisOverY(false);//default
        setBissuerauthperformed(false);
        setBissuerauthsupport(false);
        setBisvalidCVM(false);
        setBisValidDomestic(false);
        setBisValidInternational(false);
        setBnocvmrequired(false);
        setBpinentryrequiered(false);
        setBscriptperformed(false);
        setBunrecognizedcvm(false);
        setBvalidterminalotherATM(false);
        setSaip("");
        setScasenocmv("");
        setScasesignature("");
        setSlastcvm("");
        setSlist("");
        setStsi("");
        // A 100-slot array of nulls lets readArray run without effect when no valid list has been
        // split.
        setArrorderTags(new String[100]);
    }

    /**
     * A list of 16 characters or fewer is marked invalid. With 19 characters the remainder "420"
     * has length 3, so the list is invalid and bcvmNotPerformed is raised. A null argument throws
     * NullPointerException at length().
     */
    public void setList(String vcvmList) {
        if (vcvmList.length() > 16){
            // Characters 8 to 15 are compared with eight zeros.
            String fistY = vcvmList.substring(8, 16);
            Log.d(TAG, "fistY: " + fistY); //esto es para saer si sobrepasa la firma, no la creo necesaria
            if (!fistY.equals("00000000")){
                setBisOverY(false);
            }
            //este metodo es para validar las reglas y para calcular sigientes cvms
            String strList = vcvmList.substring(16);
            Log.d(TAG, "strList: " + strList);
            // On a remainder, bisvalidCVM is set to false.
            // "000000000000000042031E03" leaves "42031E03", 8 characters, two rules.
            if (strList.length() % 4 == 0) {
                setBisvalidCVM(true);
                Log.d(TAG, "TRUE strList.length() % 4");
            }
            else{
                setBisvalidCVM(false);
                setBcvResult(false);
                setBcvmNotPerformed(true);
                Log.d(TAG, "FALSE strList.length() % 4");
            }
        }else{
            Log.d(TAG, "vcvmList.length() < 16");
            setBisvalidCVM(false);
            setBcvResult(false);
        }
        // The list is stored even when invalid, so getTAGs decides from bisvalidCVM and not from
        // slist.
        setSlist(vcvmList);
        Log.d(TAG, "SLIST: " + getSlist());
    }

    /**
     * Only a four-digit value is read; any other length returns "" and leaves the flags untouched.
     * Flags are only raised here, never cleared. For "AB00" the bits are "1010101100000000": index
     * 2 is 1, so domestic is set; indexes 3 and 5 are 0, so international is not; index 7 is 1, so
     * the ATM flag is set.
     */
    public String appUsageControl(String strVal) {
        String mBinary = "";
        if (strVal.length() == 4) {
            // se arma el binario completo, 4 bits por cada digito hexadecimal
            mBinary = stringHextoBinary(strVal.substring(0, 1));
            // Each digit is padded to four bits, so index 0 is the high bit of the first byte and
            // every index tested below falls in that byte.
            for (int i = 1; i < strVal.length(); i++) {
                mBinary = mBinary + stringHextoBinary(strVal.substring(i, i + 1));
            }
            Log.d(TAG, "En el CVM con binario " + mBinary);
            if (!mBinary.equals("")) {
                if (mBinary.substring(2, 3).equals("1") || mBinary.substring(4, 5).equals("1")) {
                    setBisValidDomestic(true);
                }
                if (mBinary.substring(3, 4).equals("1") || mBinary.substring(5, 6).equals("1")) {
                    setBisValidInternational(true);
                }
                if (mBinary.substring(7, 8).equals("1")) {
                    setBvalidterminalotherATM(true);
                }
            }
        }
        return mBinary;
    }

    /**
     * Must follow setList; without a valid list no rules are built, and only readArray runs, over
     * whatever array is already held.
     */
    public void validCVM(){
        getTAGs();
    }

    private void getTAGs() {
        Log.d(TAG, "Entro a getTAGs()");
        String strList = "";
        if (isBisvalidCVM()) {
            Log.d(TAG, "Es valido el CVM");
            Log.d(TAG, "getSlist(): " + getSlist());
            strList = getSlist().substring(16);

            Log.d(TAG, "strList: " + strList);

            String strListAux = strList + "";
            Log.d(TAG, "strListAux: " + strListAux);
            int k = 0;

            Log.d(TAG, "La longitud del arreglo es: " + strList.length() / 4);

            // setList's check makes the remainder a multiple of 4, so the loop fills every slot
            // and k ends at length / 4.
            this.setArrorderTags(new String[strList.length() / 4]);

            while (strListAux.length() > 0) {
                Log.d(TAG, "strListAux.length(): " + strListAux.length());
                String tag = strListAux.substring(0, 4);
                Log.d(TAG, "tag(" + k + "): " + tag);
                this.getArrorderTags()[k] = tag;
                strListAux = strListAux.substring(4);
                k++;
            }
        }
        Log.d(TAG, "El arreglo tiene: " +this.getArrorderTags().length + " elementos");
        // Runs whether or not the list was valid; with an invalid list it walks the array already
        // held.
        readArray();
        Log.d(TAG, "Sale de readArray()");

        // strList is empty when the list is invalid, which skips these checks. They run after
        // readArray and override its slastcvm and flags. Because the remainder is a multiple of 4,
        // an eight-character suffix covers exactly the last two rules, for example "0000" followed
        // by "1E00".
        if (!strList.equals("")) {
            if (strList.endsWith("00001E00")) {
                this.setSlastcvm("0000");
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(false);
                this.setBcvmNotSuccess(true);
            } else if (strList.endsWith("00020000")) {
                this.setSlastcvm("0002");
                this.setBfailcvm(true);
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(false);
                this.setBcvmNotSuccess(true);
            } else if (strList.endsWith("00001F00")) {
                this.setSlastcvm("0000");
                this.setBfailcvm(true);
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(false);
                this.setBcvmNotSuccess(true);
            }
        }
    }

    /**
     * Este metodo recorre el arreglo hasta que se cumpla alguna de las condiciones de salida
     * o hasta que se terminan los tags.
     */

    private void readArray() {
        Log.d(TAG, "Entro a: readArray()");
        // Each non-null tag becomes slastcvm before it is tested, so when no case returns,
        // slastcvm ends as the last tag. Two hex digits parse to 0 to 255; a first byte of 128 or
        // more matches no case and the loop moves on.
        for (String tag : this.getArrorderTags()) {
            Log.d(TAG, "Tag: " + tag);
            if (tag == null) {
                continue;
            }
            this.setSlastcvm(tag);
            String ruleb1 = tag.substring(0, 2);
            int outValRb1 = hex2dec(ruleb1);
            String ruleb2 = tag.substring(2, 4);
            int outValRb2 = hex2dec(ruleb2);
            Log.d(TAG, "Valor entero: " + tag +", outValRb1 " + outValRb1 + ", ruleb1" + ruleb1 + ", outValRb2 " + outValRb2 + ", ruleb2" + ruleb2);
            // First bytes 01 to 05 and 41 to 45 hex.
            if (outValRb1 == 1 || outValRb1 == 2 || outValRb1 == 3 ||
                    outValRb1 == 4 || outValRb1 == 5 || outValRb1 == 65
                    || outValRb1 == 66 || outValRb1 == 67 || outValRb1 == 68
                    || outValRb1 == 69) {
                // "0102" gives 1 and 2, so the walk ends with "3F00", read back as "3F0001".
                // "4203" gives 66 and 3: only bpinentryrequiered is raised, no later block matches
                // 66, and the next tag is read.
                if ((outValRb1 == 1 || outValRb1 == 2 || outValRb1 == 3
                        || outValRb1 == 4 || outValRb1 == 5) && (outValRb2 == 0 || outValRb2 == 2)) {
                    Log.d(TAG, "Entrando al cvResult false");
                    this.setSlastcvm("3F00");
                    this.setBcvmNotSuccess(true);
                    this.setBpinentryrequiered(true);
                    this.setBcvmperformed(true);
                    return;
                }else{
                    this.setBpinentryrequiered(true);
                }
            }
            // These ranges leave out 0, 1 to 5, 30, 31, 63 to 69, 94, 95 and 127, which have their
            // own blocks.
            if ((outValRb1 >= 6 && outValRb1 <= 29) ||
                    (outValRb1 >= 32 && outValRb1 <= 47) ||
                    (outValRb1 >= 48 && outValRb1 <= 62) ||
                    (outValRb1 >= 70 && outValRb1 <= 93) ||
                    (outValRb1 >= 96 && outValRb1 <= 111) ||
                    (outValRb1 >= 112 && outValRb1 <= 126)) {
                Log.d(TAG, "Entrando a unrecognized");

                this.setBunrecognizedcvm(true);

                // Only the lower ranges, first byte 06 to 3E without 1E and 1F, end the walk here,
                // and only with second byte 00 or 02. First bytes 46 to 7E just keep
                // bunrecognizedcvm and continue.
                if (((outValRb1 >= 6 && outValRb1 <= 29) || (outValRb1 >= 32 && outValRb1 <= 47) || (outValRb1 >= 48 && outValRb1 <= 62)) && (outValRb2 == 0 || outValRb2 == 2)) {
                    if (outValRb1 == 7 && (outValRb2 == 0 || outValRb2 == 2)){
                        this.setSlastcvm("3F00");
                        this.setBcvmperformed(true);
                        this.setBunrecognizedcvm(true);
                        this.setBcvmNotSuccess(true);
                         return;
                    }else{
                        this.setBcvmNotPerformed(true);
                        this.setBcvmNotSuccess(true);
                        return;
                    }
                }
            }

            if (outValRb1 == 0) {
                this.setBunrecognizedcvm(true);
                this.setBfailcvm(true);
                this.setBcvmperformed(true);
            }

            // The order matters: this block clears the bunrecognizedcvm set just above. For "0006"
            // a later block sets it back, replaces slastcvm with "3F00" and returns.
            if (outValRb1 == 0 && (outValRb2 == 0 || outValRb2 == 2 || outValRb2 == 6 || outValRb2 == 7 || outValRb2 == 8 || outValRb2 == 9)) {
                this.setBfailcvm(true);
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(false);
                this.setBcvmNotSuccess(true);
                Log.d(TAG, "Entrando a esta opcion 00 02");
                if (isBisOverY()) {
                    return;
                }
            }

            // "3F00" gives 63 and 0, so the walk ends with slastcvm "3F00", read back as "3F0001".
            if (outValRb1 == 127 || outValRb1 == 63) {
                if (outValRb2 == 0) {
                    this.setBcvmperformed(true);
                    this.setBunrecognizedcvm(true);
                    this.setBcvmNotSuccess(true);
                    return;
                }
            }

            if (outValRb1 == 64 && outValRb2 == 0) {
                this.setBcvmperformed(true);
                this.setBcvmNotSuccess(true);
                return;
            }

            if (outValRb1 == 7 && (outValRb2 == 0 || outValRb1 == 2)) {
                this.setSlastcvm("3F00");
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(true);
                this.setBcvmNotSuccess(true);
                return;
            }

            Log.d(TAG, "outValRb1: " + outValRb1 + " outValRb2: " + outValRb2);
            if (outValRb1 == 63 && outValRb2 == 2) {
                this.setSlastcvm("3F00");
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(true);
                this.setBcvmNotSuccess(true);
                return;
            }

            if (outValRb1 == 0 && outValRb2 == 6) {
                this.setSlastcvm("3F00");
                this.setBcvmperformed(true);
                this.setBunrecognizedcvm(true);
                this.setBcvmNotSuccess(true);
                return;
            }

            // Trace of "42031E03": "4203" only raises bpinentryrequiered; "1E03" gives 30, ending
            // here with bcvmNotSuccess false and slastcvm "1E03", read back as "1E0300". No suffix
            // check in getTAGs matches.
            if (outValRb1 == 30 || outValRb1 == 31 || outValRb1 == 94 || outValRb1 == 95) {
                Log.d(TAG, "Entrando a signature");
                this.setBcvmperformed(true);
                this.setBcvmNotSuccess(false);
                return;
            }
        }
    }

    /**
     * Called with one digit, so the padding never needs more than the three zeros available. "5"
     * gives "101", padded with one zero to "0101"; "0" gives "0", padded to "0000". Empty input
     * returns "", and a non-hex digit throws NumberFormatException.
     */
    private String stringHextoBinary(String strVal) {
        String mBinary = "";
        String mBinary2="";
        if (strVal.length() > 0) {
            int bitSize;
            int mDiff;
            bitSize = strVal.length() * 4;
            //sePuedenCalcular las operaciones para obtener el tip de dato la cantidad de bits depende del tamaño de la cedena
            System.out.println("Longitud del string: " + strVal.length());
            mBinary = (new BigInteger(strVal, 16)).toString(2); // convertir de hexadecimal para convertir a binario
            System.out.println("myBinary: " + mBinary);
            String strzeros = "0000";
            mDiff = bitSize - mBinary.length();
            mBinary2 = strzeros.substring(0, mDiff) + mBinary;
        }
        return mBinary2;
    }

    /**
     * A two-digit input yields 0 to 255; empty or non-hex input throws NumberFormatException.
     */
    public static int hex2dec(String s) {
        return Integer.parseInt(s, 16);
    }

    public boolean isBisOverY() {
        return bisOverY;
    }

    private void setBisOverY(boolean bisOverY) {
        this.bisOverY = bisOverY;
    }

    public boolean isBacceptSignature() {
        return bacceptSignature;
    }

    private void setBacceptSignature(boolean bacceptSignature) {
        this.bacceptSignature = bacceptSignature;
    }

    public boolean isBnocvmrequired() {
        return bnocvmrequired;
    }

    private void setBnocvmrequired(boolean bnocvmrequired) {
        this.bnocvmrequired = bnocvmrequired;
    }

    public boolean isBcvmsupport() {
        return bcvmsupport;
    }

    private void setBcvmsupport(boolean bcvmsupport) {
        this.bcvmsupport = bcvmsupport;
    }

    public boolean isBissuerauthsupport() {
        return bissuerauthsupport;
    }

    private void setBissuerauthsupport(boolean bissuerauthsupport) {
        this.bissuerauthsupport = bissuerauthsupport;
    }

    public boolean isBcvmperformed() {
        return bcvmperformed;
    }

    private void setBcvmperformed(boolean bcvmperformed) {
        this.bcvmperformed = bcvmperformed;
    }

    public boolean isBissuerauthperformed() {
        return bissuerauthperformed;
    }

    private void setBissuerauthperformed(boolean bissuerauthperformed) {
        this.bissuerauthperformed = bissuerauthperformed;
    }

    public boolean isBscriptperformed() {
        return bscriptperformed;
    }

    private void setBscriptperformed(boolean bscriptperformed) {
        this.bscriptperformed = bscriptperformed;
    }

    public boolean isBisvalidCVM() {
        return bisvalidCVM;
    }

    private void setBisvalidCVM(boolean bisvalidCVM) {
        this.bisvalidCVM = bisvalidCVM;
    }

    public boolean isBisValidDomestic() {
        return bisValidDomestic;
    }

    private void setBisValidDomestic(boolean bisValidDomestic) {
        this.bisValidDomestic = bisValidDomestic;
    }

    public boolean isBisValidInternational() {
        return bisValidInternational;
    }

    private void setBisValidInternational(boolean bisValidInternational) {
        this.bisValidInternational = bisValidInternational;
    }

    public boolean isBcvResult() {
        return bcvResult;
    }

    private void setBcvResult(boolean bcvResult) {
        this.bcvResult = bcvResult;
    }

    public boolean isBunrecognizedcvm() {
        return bunrecognizedcvm;
    }

    private void setBunrecognizedcvm(boolean bunrecognizedcvm) {
        this.bunrecognizedcvm = bunrecognizedcvm;
    }

    public boolean isBpinentryrequiered() {
        return bpinentryrequiered;
    }

    private void setBpinentryrequiered(boolean bpinentryrequiered) {
        this.bpinentryrequiered = bpinentryrequiered;
    }

    public boolean isBcvmNotPerformed() {
        return bcvmNotPerformed;
    }

    private void setBcvmNotPerformed(boolean bcvmNotPerformed) {
        this.bcvmNotPerformed = bcvmNotPerformed;
    }

    public boolean isBcvmNotSuccess() {
        return bcvmNotSuccess;
    }

    private void setBcvmNotSuccess(boolean bcvmNotSuccess) {
        this.bcvmNotSuccess = bcvmNotSuccess;
    }

    public boolean isBfailcvm() {
        return bfailcvm;
    }

    private void setBfailcvm(boolean bfailcvm) {
        this.bfailcvm = bfailcvm;
    }

    public boolean isBvalidterminalotherATM() {
        return bvalidterminalotherATM;
    }

    private void setBvalidterminalotherATM(boolean bvalidterminalotherATM) {
        this.bvalidterminalotherATM = bvalidterminalotherATM;
    }

    public String getScasesignature() {
        return scasesignature;
    }

    private void setScasesignature(String scasesignature) {
        this.scasesignature = scasesignature;
    }

    public String getScasenocmv() {
        return scasenocmv;
    }

    private void setScasenocmv(String scasenocmv) {
        this.scasenocmv = scasenocmv;
    }

    /**
     * The suffix is appended to a copy, not to the field itself, so every call returns the same
     * value. "1E03" becomes "1E0300", "1F03" becomes "1F0302", and "3F00" becomes "3F0001".
     */
    public String getSlastcvm() {
        String lastcvm = this.slastcvm;
        // An empty value stays empty, so a fresh instance returns "" rather than "01".
        if (!lastcvm.equals("")) {
            if (lastcvm.startsWith("1E") || lastcvm.startsWith("5E")) {
                lastcvm = lastcvm + "00";
            } else if (lastcvm.startsWith("1F") || lastcvm.startsWith("5F")) {
                lastcvm = lastcvm + "02";
            } else {
                lastcvm = lastcvm + "01";
            }
        }
        return lastcvm;
    }

    public void setSlastcvm(String slastcvm) {
        this.slastcvm = slastcvm;
    }

    private String getSlist() {
        return slist;
    }

    /**
     * Bypasses setList's checks and leaves bisvalidCVM as it was, so getTAGs may split a list that
     * was never checked.
     */
    public void setSlist(String slist) {
        this.slist = slist;
    }

    public String getSaip() {
        return saip;
    }

    public void setSaip(String saip) {
        this.saip = saip;
    }

    public String getStsi() {
        return stsi;
    }

    public void setStsi(String stsi) {
        this.stsi = stsi;
    }

    private String[] getArrorderTags() {
        return arrorderTags;
    }

    /**
     * An array set here is walked by readArray when validCVM runs while bisvalidCVM is false.
     */
    public void setArrorderTags(String[] arrorderTags) {
        this.arrorderTags = arrorderTags;
    }

    public boolean isBddasuppor() {
        return bddasuppor;
    }

    private void setBddasuppor(boolean bddasuppor) {
        this.bddasuppor = bddasuppor;
    }
}
