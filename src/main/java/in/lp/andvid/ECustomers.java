/*
 * A fixed set of five customer identifiers, with ordinals zero to four in declared order.
 */
package in.lp.andvid;

public enum ECustomers {
	GARTATIX,
	LEX,
	GTIM,
	BMSAP,
	CATALKA
};
