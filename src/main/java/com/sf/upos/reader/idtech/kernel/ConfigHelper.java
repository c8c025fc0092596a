/*
 * Builds one fixed terminal configuration from a numeric selector and exposes it through protected
 * getters. The constructor runs exactly one private config method. That method fills three
 * parallel arrays (selection entries, a per-entry flag and a label) and ten strings through
 * private setters. Only the config methods call those setters, so an instance's values stay as
 * constructed unless a caller writes into an array a getter hands out. Selectors without a case
 * get configDefault.
 */
package com.sf.upos.reader.idtech.kernel;

public class ConfigHelper {

	/**
	 * Hex strings, one per candidate application. Each starts with 00A40400, then one length byte,
	 * then exactly that many bytes. For example, 07 is followed by A0000000041010 (14 hex digits =
	 * 7 bytes), and 10 is followed by 32 hex digits (16 bytes). Changing an entry's tail means
	 * changing its length byte as well.
	 */
	private String[] arrAID;
	/**
	 * Flag for the entry at the same index in arrAID. Every config builds this array with the same
	 * length as arrAID and arrBrand, so consumers can index all three together.
	 */
	private boolean[] arrAIDMultiple;
	/**
	 * Free-text label for the entry at the same index in arrAID; nothing here checks a label
	 * against its entry.
	 */
	private String[] arrBrand;

	/**
	 * These empty initializers are always overwritten, because every config method sets all ten
	 * strings. An empty value seen through a getter was therefore set explicitly by the chosen
	 * config, as in config2 or config17.
	 */
	private String sAppVernNum = "";
	private String sTermActCDef = "";
	private String sTermActCDeny = "";
	private String sTermActCOnL = "";
	private String sTermCountryC = "";
	private String sTermFloorLimit = "";
	private String sDefaultTDOL = "";
	private String sDefaultDDOL = "";
	private String sTXNCurrCode = "";
	private String sTXNCurrExp = "";

	// Loads the terminal configuration set with the given number; unknown numbers get the default set.
	public ConfigHelper(int config) {
		// Unlisted selectors such as 6, 7 or 18 raise no error and silently fall to configDefault;
		// for example, new ConfigHelper(6) yields the eight-entry default list.
		switch (config) {
		case 1:
			config1();
			break;
		case 2:
			config2();
			break;
		case 3:
			config3();
			break;
		case 4:
			config4();
			break;
		case 5:
			config5();
			break;

		case 8:
			config8();
			break;
		case 17:
			config17();
			break;
		case 19:
			config19();
			break;

		case 20:
			config20();
			break;
		case 21:
			config21();
			break;
		case 22:
			config22();
			break;
		case 24:
			config24();
			break;

		case 29:
			config29();
			break;
		case 30:
			config30();
			break;
		case 31:
			config31();
			break;
		case 32:
			config32();
			break;

		case 35:
			config35();
			break;
		case 36:
			config36();
			break;
		case 37:
			config37();
			break;
		case 38:
			config38();
			break;

		case 41:
			config41();
			break;

		case 45:
			config45();
			break;
		case 47:
			config47();
			break;

		default:
			configDefault();
			break;
		}
	}

	/**
	 * Three entries of 7, 7 and 5 bytes; only the 5-byte one is flagged. Configs 3, 4, 5, 8, 19,
	 * 22 and 45 repeat this set with one or two values changed, so an edit here does not reach
	 * them.
	 */
	private void config1() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		// The three action-code strings are ten hex characters in every config.
		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Only two entries, and the first is flagged. Compared with config1, the version is empty and
	 * both country and currency are 0484.
	 */
	private void config2() {
		final String[] _arrAID = { "00A4040007A0000000031010", "00A4040007A0000000032010" };
		final boolean[] _arrAIDMultiple = { true, false };
		final String[] _arrBrand = { "VISA", "VISA ELECTRON" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0484");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0484");
		setsTXNCurrExp("02");
	}

	/**
	 * Same as config1 except for a nonzero deny action code and a default DDOL without the leading
	 * 9F3704 characters.
	 */
	private void config3() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0020000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Same as config1 except for the online action code 4000000000.
	 */
	private void config4() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("4000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Differs from config1 in the default and online action codes, and the default TDOL is empty.
	 */
	private void config5() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0020000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("F0E064F800");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Same as config1 except for the default action code.
	 */
	private void config8() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("070703070F");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");

	}

	/**
	 * Uses 5-byte entries that are prefixes of config1's 7-byte ones, and every flag is true.
	 * DDOL, TDOL and the currency exponent are empty, and currency 0484 differs from country 0056.
	 */
	private void config17() {
		final String[] _arrAID = { "00A4040005B012345678", "00A4040005A000000004", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { true, true, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("");
		setsDefaultTDOL("");
		setsTXNCurrCode("0484");
		setsTXNCurrExp("");
	}

	/**
	 * Same list as config1, with a DDOL of only 9F3704 and an empty TDOL.
	 */
	private void config19() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Version 0200 and the longer DDOL are shared with config29, which differs only by padding the
	 * second entry to 16 bytes.
	 */
	private void config20() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000651010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "JCB", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0200");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F1C089F1A029A03");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Version and country are both 0096 here. config31 pads the same second entry to 16 bytes and
	 * uses 008C and 0056 instead.
	 */
	private void config21() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000031010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "VISA", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0096");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0096");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * config1 without its first entry, so all three arrays shrink together to two elements.
	 */
	private void config22() {
		final String[] _arrAID = { "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, true };
		final String[] _arrBrand = { "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * A single unflagged entry whose length byte 0A means 10 bytes follow.
	 */
	private void config24() {
		final String[] _arrAID = { "00A404000AA0000000090807060504" };
		final boolean[] _arrAIDMultiple = { false };
		final String[] _arrBrand = { "Non EMV" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Length byte 10 means 16 bytes: config20's 7-byte value followed by nine zero bytes (18 hex
	 * digits).
	 */
	private void config29() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040010A0000000651010000000000000000000",
				"00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "JCB", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0200");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F1C089F1A029A03");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The same 16-byte padded shape as config29, built around config1's 7-byte second entry;
	 * version and DDOL differ from config29.
	 */
	private void config30() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040010A0000000041010000000000000000000",
				"00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "JCB", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Every string matches config30 except the version, 008C.
	 */
	private void config31() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040010A0000000031010000000000000000000",
				"00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "VISA", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("008C");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Has an 8-byte second entry. config35 keeps every string value and pads this entry with eight
	 * zero bytes to reach 16.
	 */
	private void config32() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040008A000000025010501", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "AXP", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0001");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The padded 16-byte counterpart of config32.
	 */
	private void config35() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040010A0000000250105010000000000000000",
				"00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "AXP", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0001");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F3704");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The second entry is config17's 5-byte prefix, left unflagged here; all strings match
	 * config1.
	 */
	private void config36() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040005A000000004", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The second entry extends config1's 7-byte value by one zero byte, so its length byte is 08.
	 */
	private void config37() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040008A000000004101000", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The second entry is config1's 7-byte value padded with nine zero bytes to 16; all strings
	 * match config1.
	 */
	private void config38() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040010A0000000041010000000000000000000",
				"00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Three flagged 8-byte entries that differ only in their last byte (01, 02, 03). The labels
	 * are the same three used in config1.
	 */
	private void config41() {
		final String[] _arrAID = { "00A4040008A000000004101001", "00A4040008A000000004101002",
				"00A4040008A000000004101003" };
		final boolean[] _arrAIDMultiple = { true, true, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Identical to config1 except that the first entry's flag is true, so two of the three entries
	 * are flagged.
	 */
	private void config45() {
		final String[] _arrAID = { "00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { true, false, true };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0056");
		setsDefaultDDOL("9F37049F47018F019F3201");
		setsDefaultTDOL("9F08");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * The only config with a floor limit of 0. All three flags are false, and the version, DDOL
	 * and TDOL are empty.
	 */
	private void config47() {
		final String[] _arrAID = { "00A4040005B012345678", "00A4040005A000000004", "00A4040005A000000010" };
		final boolean[] _arrAIDMultiple = { false, false, false };
		final String[] _arrBrand = { "Non EMV", "MasterCard", "Partial" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("0");
		setsTermCountryC("0056");
		setsDefaultDDOL("");
		setsDefaultTDOL("");
		setsTXNCurrCode("0978");
		setsTXNCurrExp("02");
	}

	/**
	 * Reached for any selector without a case. Eight flagged entries of 7 or 8 bytes. Labels
	 * repeat (VISA and MasterCard twice each), so a label does not identify one entry. Country and
	 * currency are 0484, and DDOL, TDOL and exponent are empty.
	 */
	private void configDefault() {
		final String[] _arrAID = { "00A4040007A0000000041010", "00A4040007A0000000043060", "00A4040007A0000000031010",
				"00A4040007A0000000032010", "00A4040007A0000000033010", "00A4040007A0000000042010",
				"00A4040008A000000025010501", "00A4040007A0000000046000" };
		final boolean[] _arrAIDMultiple = { true, true, true, true, true, true, true, true };
		final String[] _arrBrand = { "MasterCard", "Maestro", "VISA", "VISA Electron", "VISA", "MasterCard", "AMEX",
				"MasterCard Collis" };

		setArrAID(_arrAID);
		setArrAIDMultiple(_arrAIDMultiple);
		setArrBrand(_arrBrand);

		setsAppVernNum("0002");
		setsTermActCDef("0000000000");
		setsTermActCDeny("0000000000");
		setsTermActCOnL("0000000000");
		setsTermFloorLimit("100");
		setsTermCountryC("0484");
		setsDefaultDDOL("");
		setsDefaultTDOL("");
		setsTXNCurrCode("0484");
		setsTXNCurrExp("");
	}

	/**
	 * Returns the stored array itself, the same reference the config method built. Writing into it
	 * changes this instance's configuration for every later caller.
	 */
	protected String[] getArrAID() {
		return arrAID;
	}

	/**
	 * Called only from the config methods, during construction.
	 */
	private void setArrAID(String[] arrAID) {
		this.arrAID = arrAID;
	}

	protected String[] getArrBrand() {
		return arrBrand;
	}

	private void setArrBrand(String[] arrBrand) {
		this.arrBrand = arrBrand;
	}

	/**
	 * Empty in config2 and config47; 0002 in most other configs.
	 */
	protected String getsAppVernNum() {
		return sAppVernNum;
	}

	private void setsAppVernNum(String sAppVernNum) {
		this.sAppVernNum = sAppVernNum;
	}

	protected String getsTermActCDef() {
		return sTermActCDef;
	}

	private void setsTermActCDef(String sTermActCDef) {
		this.sTermActCDef = sTermActCDef;
	}

	protected String getsTermActCDeny() {
		return sTermActCDeny;
	}

	private void setsTermActCDeny(String sTermActCDeny) {
		this.sTermActCDeny = sTermActCDeny;
	}

	protected String getsTermActCOnL() {
		return sTermActCOnL;
	}

	private void setsTermActCOnL(String sTermActCOnL) {
		this.sTermActCOnL = sTermActCOnL;
	}

	/**
	 * Either 9F08 or empty across all configs.
	 */
	protected String getsDefaultTDOL() {
		return sDefaultTDOL;
	}

	private void setsDefaultTDOL(String sDefaultTDOL) {
		this.sDefaultTDOL = sDefaultTDOL;
	}

	/**
	 * Empty in config17, config47 and the default set; every other config sets a value.
	 */
	protected String getsDefaultDDOL() {
		return sDefaultDDOL;
	}

	private void setsDefaultDDOL(String sDefaultDDOL) {
		this.sDefaultDDOL = sDefaultDDOL;
	}

	protected String getsTXNCurrCode() {
		return sTXNCurrCode;
	}

	private void setsTXNCurrCode(String sTXNCurrCode) {
		this.sTXNCurrCode = sTXNCurrCode;
	}

	/**
	 * Either 02 or empty (config17 and the default set).
	 */
	protected String getsTXNCurrExp() {
		return sTXNCurrExp;
	}

	private void setsTXNCurrExp(String sTXNCurrExp) {
		this.sTXNCurrExp = sTXNCurrExp;
	}

	/**
	 * 100 in every config except config47, which sets 0. It is returned as a string, so no numeric
	 * parsing happens here.
	 */
	protected String getsTermFloorLimit() {
		return sTermFloorLimit;
	}

	private void setsTermFloorLimit(String sTermFloorLimit) {
		this.sTermFloorLimit = sTermFloorLimit;
	}

	protected String getsTermCountryC() {
		return sTermCountryC;
	}

	private void setsTermCountryC(String sTermCountryC) {
		this.sTermCountryC = sTermCountryC;
	}

	/**
	 * Returns the shared array reference, as getArrAID does; its length equals getArrAID().length
	 * in every config.
	 */
	protected boolean[] getArrAIDMultiple() {
		return arrAIDMultiple;
	}

	private void setArrAIDMultiple(boolean[] arrAIDMultiple) {
		this.arrAIDMultiple = arrAIDMultiple;
	}

}
