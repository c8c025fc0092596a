/*
 * Splits a hex string of concatenated issuer scripts, each tagged 71 or 72 with one length byte,
 * into IScript objects grouped by tag. A script body may start with a 9F18 identifier and then
 * holds 86 commands, each added to the script's APDU list. A body that can't be read gets a
 * placeholder made of the tag plus XXXXXXXX instead. The loop walks the input script by script,
 * and the IssuerScripts result is marked ok only when every script and the whole string parsed.
 */
package com.sf.upos.reader.idtech.kernel;

import java.util.ArrayList;
import java.util.List;

public class TLV {


    public static IssuerScripts TLV_IS(String apdu_ids) {
        String _apdu_ids = apdu_ids;
        IssuerScripts scripts = new IssuerScripts();
        List<IScript> issuers71 = new ArrayList<IScript>();
        List<IScript> issuers72 = new ArrayList<IScript>();
        Boolean issuer_scripts_malformed = false;
        Boolean ok_last_issuer_scripts = false; //Variable to verify that all the issuer scripts have been read
        Boolean active_script_id_and_apdu = false; // verification that the issuer script is complete
        Boolean some_empty_apdu = false;
        Boolean some_script_malformed = false; // set once any script has an unreadable command
        IScript iscript = new IScript();

        // Input of two characters or fewer returns empty lists with ok false. Input that starts
        // with neither 71 nor 72 skips the loop and returns empty lists with ok true.
        if (apdu_ids.length() > 2) {
            try {
                if (apdu_ids.subSequence(0, 2).equals("71") || apdu_ids.subSequence(0, 2).equals("72")) {
                    while (!ok_last_issuer_scripts && !issuer_scripts_malformed) {
                        String id = _apdu_ids.subSequence(0, 2).toString(); //gets the id, 71 or 72

                        // For example, length byte 07 gives 7*2+4 = 18, the end index of this
                        // script in the remaining string.
                        Integer l1 = ((int) Long.parseLong(_apdu_ids.subSequence(2, 4).toString(), 16)) * 2 + 4; //Length of the issuer script in hex characters, including tag and length, used as string pointer
                        String temp = _apdu_ids.substring(4, l1).toString();//Issuer script body

                        String id_issuer = "00000000"; //Default identifier when the script has none
                        iscript = new IScript();
                        if (temp.subSequence(0, 4).equals("9F18") || temp.subSequence(0, 2).equals("86")) {

                            // Only a 9F18 length of 0 or 4 advances temp; for any other length
                            // temp still starts with 9F and falls into the placeholder branch
                            // below.
                            if (temp.subSequence(0, 4).equals("9F18")) {

                                Integer lon_l1_issuer = ((int) Long.parseLong(temp.subSequence(4, 6).toString(), 16));//Gets the Length of 9F18

                                if (lon_l1_issuer == 0) {
                                    //When none starts to read the APDU
                                    lon_l1_issuer = 1;
                                    temp = temp.substring(6, temp.length());

                                }
                                if (lon_l1_issuer == 4) {
                                    //When there is an identifier in 9F18 the next 8 characters are the issuer script identifier
                                    id_issuer = temp.substring(6, 14);
                                    temp = temp.substring(14, temp.length());

                                }// temp queda apuntando a los apdu

                            }
                            iscript.setId(id_issuer);//Agrega el identificador

                            if (temp.subSequence(0, 2).equals("86")) {
                                some_empty_apdu = false;
                                active_script_id_and_apdu = false;

                                // Each pass takes one 86 command: its length byte n selects the
                                // next 2n hex characters, so 8605 is followed by ten characters of
                                // APDU.
                                while (!some_empty_apdu && !active_script_id_and_apdu) {
                                    Integer lon_apdu_id = (int) (long) Long.parseLong(temp.subSequence(2, 4).toString(), 16); // Gets the number of bytes
                                    String apdu = temp.substring(4, lon_apdu_id * 2 + 4);
                                    temp = temp.substring(lon_apdu_id * 2 + 4, temp.length());

                                    // An empty remainder means this was the script's last command.
                                    if (temp.equals("")) {
                                        active_script_id_and_apdu = true;
                                        System.out.println("Entrando al vacio");
                                        iscript.getApdus().add(apdu);
                                    } else if (temp.subSequence(0, 2).equals("86")) {
                                        System.out.println("Entrando al 86");
                                        iscript.getApdus().add(apdu);
                                    } else if (!temp.subSequence(0, 2).equals("86") && !temp.equals("")) {
                                        // error
                                        some_empty_apdu = true;
                                        System.out.println("Entrando al no 86 y no vacio");
                                        // The command just read is discarded and replaced by the
                                        // placeholder.
                                        iscript.getApdus().add(id + "XXXXXXXX");

                                        if (id.equals("71")) {
                                            issuers71.add(iscript);
                                        }
                                        if (id.equals("72")) {
                                            issuers72.add(iscript);
                                        }

                                    }
                                }
                                // Only scripts whose commands all parsed are added here; a script
                                // ending in the placeholder was already added inside the loop.
                                if (id.equals("71")) {
                                    if (!some_empty_apdu) {
                                        issuers71.add(iscript);
                                    }
                                }
                                if (id.equals("72")) {
                                    if (!some_empty_apdu) {
                                        issuers72.add(iscript);
                                    }
                                }
                            } else {
                                some_empty_apdu = true;
                                iscript.getApdus().add(id + "XXXXXXXX");

                                if (id.equals("71")) {
                                    issuers71.add(iscript);
                                }
                                if (id.equals("72")) {
                                    issuers72.add(iscript);
                                }
                            }
                        } else {
                            // A body starting with neither 9F18 nor 86 gets the placeholder and
                            // sets some_empty_apdu, so ok is false.
                            some_empty_apdu = true;
                            iscript.getApdus().add(id + "XXXXXXXX");

                            if (id.equals("71")) {
                                issuers71.add(iscript);
                            }
                            if (id.equals("72")) {
                                issuers72.add(iscript);
                            }
                        }

                        // some_empty_apdu is set again on every script path, so this flag keeps a
                        // failure in an earlier script from being lost.
                        some_script_malformed = some_script_malformed || some_empty_apdu;

                        // Advances past this script using l1, which counts from the start of the
                        // remaining string.
                        _apdu_ids = _apdu_ids.substring(l1, _apdu_ids.length());

                        if (_apdu_ids.equals("")) {
                            ok_last_issuer_scripts = true;
                        } else if (!(_apdu_ids.subSequence(0, 2).equals("71") || _apdu_ids.subSequence(0, 2).equals("72"))) {
                            // A following tag other than 71 or 72 ends the loop and makes the
                            // whole result not ok.
                            issuer_scripts_malformed = true;
                        }
                    }
                }
            }catch (Exception ex){
                // An out-of-range substring or an unparsable length ends parsing; the scripts
                // collected so far are kept, but ok is false.
                ex.printStackTrace();
                scripts.setIssuers71(issuers71);
                scripts.setIssuers72(issuers72);
                scripts.setOk(false);
                return scripts;
            }

            scripts.setIssuers71(issuers71);
            scripts.setIssuers72(issuers72);
            // ok requires both that the string ended cleanly and that no script used a
            // placeholder.
            scripts.setOk((issuer_scripts_malformed || some_script_malformed) ? false : true);
            return scripts;
        } else {
            //'No issuer script found
            scripts.setIssuers71(issuers71);
            scripts.setIssuers72(issuers72);
            scripts.setOk(false);
            return scripts;
        }
    }
}
