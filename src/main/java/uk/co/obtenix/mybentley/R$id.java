/*
 * Holds 708 view resource ids as public static int fields of an abstract class, so callers read
 * them by class name as R$id.<field> and never create an instance. Every value is 0x7f0a0000 plus
 * a small offset, and every field name is "id_" followed by that value in lowercase hex, so a
 * value can be turned back into its field name. The fields share no state and need no call order:
 * the class's static initializer assigns every literal the first time any field is read, and no
 * initializer reads another field.
 */
package uk.co.obtenix.mybentley;

// View resource ids; each field is named after its id in hexadecimal.
public abstract class R$id {
	/**
	 * Worked example of the naming rule: 0x7f0a0000 is 2131361792 and 0x85 is 133, so id_7f0a0085
	 * holds 2131361792 + 133 = 2131361925. Integer.toHexString(2131361925) returns "7f0a0085", so
	 * prefixing "id_" rebuilds this field's name from its value. toHexString gives lowercase
	 * digits and no padding, and because the leading digit 7 is non-zero, every name here has
	 * exactly eight hex digits.
	 */
	public static int id_7f0a0085 = 2131361925;
	/**
	 * Declaration order is not numeric order: offset 0x85 above is followed here by 0xef, and the
	 * smallest offset, 0x36, is declared hundreds of lines further down. Code must not assume the
	 * fields are sorted or contiguous. A new id can go at any position without changing any other
	 * value.
	 */
	public static int id_7f0a00ef = 2131362031;
	/**
	 * The fields are not final, so they are not compile-time constants. Callers read them from
	 * this class at run time instead of copying the number into their own code, and a changed
	 * value takes effect without recompiling the classes that use it.
	 */
	public static int id_7f0a017b = 2131362171;
	/**
	 * Because these fields are not constant expressions, Java does not accept them as switch case
	 * labels or annotation values. Code that branches on an id has to compare with if and ==
	 * against the field.
	 */
	public static int id_7f0a01d4 = 2131362260;
	public static int id_7f0a020e = 2131362318;
	public static int id_7f0a026a = 2131362410;
	/**
	 * Static initialization assigns the fields in textual order. No initializer here reads another
	 * field, so reordering, inserting or deleting lines never changes any value that is read.
	 */
	public static int id_7f0a0330 = 2131362608;
	public static int id_7f0a03c6 = 2131362758;
	/**
	 * Java rejects two fields with the same name in one class, so declaring an id that is already
	 * present fails to compile. While each name spells its own value, that same rule also keeps
	 * every value in the class distinct.
	 */
	public static int id_7f0a0415 = 2131362837;
	public static int id_7f0a044a = 2131362890;
	public static int id_7f0a047e = 2131362942;
	public static int id_7f0a04b5 = 2131362997;
	public static int id_7f0a04e9 = 2131363049;
	public static int id_7f0a054d = 2131363149;
	/**
	 * Neighbouring ids need not be neighbouring lines. This field holds 2131361926, exactly one
	 * more than id_7f0a0085, which is declared fourteen lines earlier.
	 */
	public static int id_7f0a0086 = 2131361926;
	public static int id_7f0a00f0 = 2131362032;
	public static int id_7f0a017c = 2131362172;
	public static int id_7f0a01d5 = 2131362261;
	public static int id_7f0a020f = 2131362319;
	public static int id_7f0a026b = 2131362411;
	public static int id_7f0a0331 = 2131362609;
	public static int id_7f0a03c7 = 2131362759;
	public static int id_7f0a0416 = 2131362838;
	public static int id_7f0a044b = 2131362891;
	public static int id_7f0a047f = 2131362943;
	public static int id_7f0a04b6 = 2131362998;
	public static int id_7f0a04ea = 2131363050;
	public static int id_7f0a054e = 2131363150;
	public static int id_7f0a0087 = 2131361927;
	/**
	 * Ids have gaps: id_7f0a00f0 holds 2131362032 and this field holds 2131362038, with no field
	 * for offsets 0xf1 through 0xf5. Because of such gaps, an id cannot be computed from a
	 * position or a count. It can only be read by name.
	 */
	public static int id_7f0a00f6 = 2131362038;
	public static int id_7f0a017d = 2131362173;
	public static int id_7f0a01d6 = 2131362262;
	public static int id_7f0a0210 = 2131362320;
	public static int id_7f0a026c = 2131362412;
	public static int id_7f0a0332 = 2131362610;
	public static int id_7f0a03c8 = 2131362760;
	public static int id_7f0a0417 = 2131362839;
	public static int id_7f0a044c = 2131362892;
	public static int id_7f0a0480 = 2131362944;
	public static int id_7f0a04b7 = 2131362999;
	public static int id_7f0a04eb = 2131363051;
	public static int id_7f0a054f = 2131363151;
	public static int id_7f0a0088 = 2131361928;
	public static int id_7f0a0116 = 2131362070;
	public static int id_7f0a017e = 2131362174;
	public static int id_7f0a01d8 = 2131362264;
	public static int id_7f0a0211 = 2131362321;
	public static int id_7f0a026e = 2131362414;
	public static int id_7f0a0335 = 2131362613;
	public static int id_7f0a03c9 = 2131362761;
	public static int id_7f0a0418 = 2131362840;
	public static int id_7f0a044d = 2131362893;
	public static int id_7f0a0481 = 2131362945;
	public static int id_7f0a04b8 = 2131363000;
	public static int id_7f0a04ec = 2131363052;
	public static int id_7f0a0550 = 2131363152;
	public static int id_7f0a0089 = 2131361929;
	public static int id_7f0a0117 = 2131362071;
	public static int id_7f0a0180 = 2131362176;
	public static int id_7f0a01d9 = 2131362265;
	public static int id_7f0a0212 = 2131362322;
	public static int id_7f0a026f = 2131362415;
	public static int id_7f0a0336 = 2131362614;
	public static int id_7f0a03cf = 2131362767;
	public static int id_7f0a0419 = 2131362841;
	public static int id_7f0a044e = 2131362894;
	public static int id_7f0a0482 = 2131362946;
	public static int id_7f0a04b9 = 2131363001;
	public static int id_7f0a04ed = 2131363053;
	public static int id_7f0a0551 = 2131363153;
	public static int id_7f0a008a = 2131361930;
	public static int id_7f0a0118 = 2131362072;
	public static int id_7f0a0181 = 2131362177;
	public static int id_7f0a01da = 2131362266;
	public static int id_7f0a0213 = 2131362323;
	public static int id_7f0a0270 = 2131362416;
	public static int id_7f0a0338 = 2131362616;
	public static int id_7f0a03e2 = 2131362786;
	public static int id_7f0a041a = 2131362842;
	public static int id_7f0a044f = 2131362895;
	public static int id_7f0a0484 = 2131362948;
	public static int id_7f0a04ba = 2131363002;
	public static int id_7f0a04ee = 2131363054;
	/**
	 * Largest value in the class: 0x552 is 1362, so this field holds 2131361792 + 1362 =
	 * 2131363154. Together with the smallest value, 2131361846, this bounds every value to a span
	 * of 1308. All of them are positive and far below Integer.MAX_VALUE (2147483647), so each
	 * decimal literal fits in an int.
	 */
	public static int id_7f0a0552 = 2131363154;
	public static int id_7f0a008b = 2131361931;
	public static int id_7f0a0119 = 2131362073;
	public static int id_7f0a0182 = 2131362178;
	public static int id_7f0a01db = 2131362267;
	public static int id_7f0a0214 = 2131362324;
	public static int id_7f0a0273 = 2131362419;
	public static int id_7f0a0339 = 2131362617;
	public static int id_7f0a03e3 = 2131362787;
	public static int id_7f0a041b = 2131362843;
	public static int id_7f0a0450 = 2131362896;
	public static int id_7f0a0485 = 2131362949;
	public static int id_7f0a04bb = 2131363003;
	/**
	 * Java identifiers are case-sensitive, and the names use lowercase a to f. A name written as
	 * id_7f0a04F9 would not resolve to this field, whose value is 2131361792 + 0x4f9 (1273) =
	 * 2131363065.
	 */
	public static int id_7f0a04f9 = 2131363065;
	public static int id_7f0a008c = 2131361932;
	public static int id_7f0a011d = 2131362077;
	public static int id_7f0a0183 = 2131362179;
	public static int id_7f0a01dc = 2131362268;
	public static int id_7f0a0215 = 2131362325;
	public static int id_7f0a0277 = 2131362423;
	public static int id_7f0a033a = 2131362618;
	public static int id_7f0a03e4 = 2131362788;
	public static int id_7f0a041c = 2131362844;
	public static int id_7f0a0451 = 2131362897;
	public static int id_7f0a0486 = 2131362950;
	public static int id_7f0a04bc = 2131363004;
	public static int id_7f0a04fa = 2131363066;
	public static int id_7f0a008d = 2131361933;
	public static int id_7f0a0123 = 2131362083;
	public static int id_7f0a0184 = 2131362180;
	public static int id_7f0a01dd = 2131362269;
	public static int id_7f0a0216 = 2131362326;
	public static int id_7f0a0278 = 2131362424;
	public static int id_7f0a033d = 2131362621;
	public static int id_7f0a03e5 = 2131362789;
	public static int id_7f0a041d = 2131362845;
	public static int id_7f0a0452 = 2131362898;
	public static int id_7f0a0487 = 2131362951;
	public static int id_7f0a04bd = 2131363005;
	public static int id_7f0a04fb = 2131363067;
	public static int id_7f0a008e = 2131361934;
	public static int id_7f0a0124 = 2131362084;
	public static int id_7f0a0185 = 2131362181;
	public static int id_7f0a01de = 2131362270;
	public static int id_7f0a0217 = 2131362327;
	public static int id_7f0a0279 = 2131362425;
	public static int id_7f0a033e = 2131362622;
	public static int id_7f0a03e6 = 2131362790;
	public static int id_7f0a041e = 2131362846;
	public static int id_7f0a0453 = 2131362899;
	public static int id_7f0a0488 = 2131362952;
	public static int id_7f0a04be = 2131363006;
	public static int id_7f0a04fc = 2131363068;
	public static int id_7f0a008f = 2131361935;
	public static int id_7f0a012b = 2131362091;
	public static int id_7f0a0186 = 2131362182;
	public static int id_7f0a01df = 2131362271;
	public static int id_7f0a0224 = 2131362340;
	public static int id_7f0a027c = 2131362428;
	public static int id_7f0a0340 = 2131362624;
	public static int id_7f0a03e7 = 2131362791;
	public static int id_7f0a041f = 2131362847;
	public static int id_7f0a0454 = 2131362900;
	public static int id_7f0a0489 = 2131362953;
	public static int id_7f0a04bf = 2131363007;
	public static int id_7f0a04fd = 2131363069;
	public static int id_7f0a0090 = 2131361936;
	public static int id_7f0a012d = 2131362093;
	public static int id_7f0a0187 = 2131362183;
	public static int id_7f0a01e0 = 2131362272;
	public static int id_7f0a0225 = 2131362341;
	public static int id_7f0a027d = 2131362429;
	public static int id_7f0a0341 = 2131362625;
	public static int id_7f0a03e8 = 2131362792;
	public static int id_7f0a0420 = 2131362848;
	public static int id_7f0a0455 = 2131362901;
	public static int id_7f0a048a = 2131362954;
	public static int id_7f0a04c0 = 2131363008;
	public static int id_7f0a04fe = 2131363070;
	public static int id_7f0a0091 = 2131361937;
	public static int id_7f0a012e = 2131362094;
	public static int id_7f0a0188 = 2131362184;
	public static int id_7f0a01e1 = 2131362273;
	public static int id_7f0a0226 = 2131362342;
	public static int id_7f0a027f = 2131362431;
	public static int id_7f0a0342 = 2131362626;
	public static int id_7f0a03e9 = 2131362793;
	public static int id_7f0a0421 = 2131362849;
	public static int id_7f0a0456 = 2131362902;
	public static int id_7f0a048b = 2131362955;
	public static int id_7f0a04c1 = 2131363009;
	/**
	 * Because every name has eight lowercase hex digits and '0' to '9' sort before 'a' to 'f',
	 * sorting the names as strings gives the same order as sorting the values. Here "id_7f0a04ff"
	 * (2131363071) sorts just before "id_7f0a0500" (2131363072), even though four of the digits
	 * change across that step of one.
	 */
	public static int id_7f0a04ff = 2131363071;
	public static int id_7f0a0092 = 2131361938;
	public static int id_7f0a012f = 2131362095;
	public static int id_7f0a0189 = 2131362185;
	public static int id_7f0a01e2 = 2131362274;
	public static int id_7f0a0227 = 2131362343;
	public static int id_7f0a0280 = 2131362432;
	public static int id_7f0a0344 = 2131362628;
	public static int id_7f0a03ea = 2131362794;
	public static int id_7f0a0422 = 2131362850;
	public static int id_7f0a0457 = 2131362903;
	public static int id_7f0a048c = 2131362956;
	public static int id_7f0a04c2 = 2131363010;
	/**
	 * This value, 2131363072, is one more than id_7f0a04ff. The hex carry from 0x4ff to 0x500
	 * shows why deriving a name must use a real hex conversion, not an edit of the previous name's
	 * last digit.
	 */
	public static int id_7f0a0500 = 2131363072;
	public static int id_7f0a0093 = 2131361939;
	public static int id_7f0a0130 = 2131362096;
	public static int id_7f0a018a = 2131362186;
	public static int id_7f0a01e3 = 2131362275;
	public static int id_7f0a0228 = 2131362344;
	public static int id_7f0a0282 = 2131362434;
	public static int id_7f0a0345 = 2131362629;
	public static int id_7f0a03eb = 2131362795;
	public static int id_7f0a0423 = 2131362851;
	public static int id_7f0a0458 = 2131362904;
	public static int id_7f0a048d = 2131362957;
	public static int id_7f0a04c3 = 2131363011;
	public static int id_7f0a0506 = 2131363078;
	public static int id_7f0a0094 = 2131361940;
	public static int id_7f0a0131 = 2131362097;
	public static int id_7f0a018b = 2131362187;
	public static int id_7f0a01e4 = 2131362276;
	public static int id_7f0a0229 = 2131362345;
	public static int id_7f0a0283 = 2131362435;
	public static int id_7f0a0346 = 2131362630;
	public static int id_7f0a03ec = 2131362796;
	public static int id_7f0a0424 = 2131362852;
	public static int id_7f0a0459 = 2131362905;
	public static int id_7f0a048e = 2131362958;
	public static int id_7f0a04c4 = 2131363012;
	public static int id_7f0a0517 = 2131363095;
	public static int id_7f0a0095 = 2131361941;
	public static int id_7f0a0132 = 2131362098;
	public static int id_7f0a018c = 2131362188;
	public static int id_7f0a01e5 = 2131362277;
	public static int id_7f0a022a = 2131362346;
	public static int id_7f0a0284 = 2131362436;
	public static int id_7f0a0349 = 2131362633;
	public static int id_7f0a03ed = 2131362797;
	public static int id_7f0a0425 = 2131362853;
	public static int id_7f0a045a = 2131362906;
	public static int id_7f0a0490 = 2131362960;
	public static int id_7f0a04c5 = 2131363013;
	public static int id_7f0a0518 = 2131363096;
	public static int id_7f0a0096 = 2131361942;
	public static int id_7f0a0133 = 2131362099;
	public static int id_7f0a018d = 2131362189;
	public static int id_7f0a01e6 = 2131362278;
	public static int id_7f0a022b = 2131362347;
	public static int id_7f0a0285 = 2131362437;
	public static int id_7f0a034a = 2131362634;
	public static int id_7f0a03ee = 2131362798;
	public static int id_7f0a0426 = 2131362854;
	public static int id_7f0a045b = 2131362907;
	public static int id_7f0a0491 = 2131362961;
	public static int id_7f0a04c6 = 2131363014;
	public static int id_7f0a051d = 2131363101;
	public static int id_7f0a0097 = 2131361943;
	public static int id_7f0a0134 = 2131362100;
	public static int id_7f0a018e = 2131362190;
	public static int id_7f0a01e7 = 2131362279;
	public static int id_7f0a022c = 2131362348;
	public static int id_7f0a0286 = 2131362438;
	public static int id_7f0a034b = 2131362635;
	public static int id_7f0a03ef = 2131362799;
	public static int id_7f0a0427 = 2131362855;
	public static int id_7f0a045c = 2131362908;
	public static int id_7f0a0492 = 2131362962;
	public static int id_7f0a04c7 = 2131363015;
	public static int id_7f0a051f = 2131363103;
	public static int id_7f0a0098 = 2131361944;
	public static int id_7f0a0135 = 2131362101;
	public static int id_7f0a0191 = 2131362193;
	public static int id_7f0a01e8 = 2131362280;
	public static int id_7f0a022d = 2131362349;
	public static int id_7f0a0289 = 2131362441;
	public static int id_7f0a034c = 2131362636;
	public static int id_7f0a03f0 = 2131362800;
	public static int id_7f0a0428 = 2131362856;
	public static int id_7f0a045d = 2131362909;
	public static int id_7f0a0493 = 2131362963;
	public static int id_7f0a04c8 = 2131363016;
	public static int id_7f0a0520 = 2131363104;
	public static int id_7f0a0099 = 2131361945;
	public static int id_7f0a0136 = 2131362102;
	public static int id_7f0a019c = 2131362204;
	public static int id_7f0a01e9 = 2131362281;
	public static int id_7f0a022e = 2131362350;
	public static int id_7f0a028c = 2131362444;
	public static int id_7f0a034d = 2131362637;
	public static int id_7f0a03f1 = 2131362801;
	public static int id_7f0a0429 = 2131362857;
	public static int id_7f0a045e = 2131362910;
	public static int id_7f0a0494 = 2131362964;
	public static int id_7f0a04c9 = 2131363017;
	public static int id_7f0a0521 = 2131363105;
	public static int id_7f0a009a = 2131361946;
	public static int id_7f0a0137 = 2131362103;
	public static int id_7f0a019d = 2131362205;
	public static int id_7f0a01ea = 2131362282;
	public static int id_7f0a022f = 2131362351;
	public static int id_7f0a028d = 2131362445;
	public static int id_7f0a034e = 2131362638;
	public static int id_7f0a03f2 = 2131362802;
	public static int id_7f0a042a = 2131362858;
	public static int id_7f0a045f = 2131362911;
	public static int id_7f0a0495 = 2131362965;
	public static int id_7f0a04ca = 2131363018;
	public static int id_7f0a0522 = 2131363106;
	public static int id_7f0a009b = 2131361947;
	public static int id_7f0a0138 = 2131362104;
	public static int id_7f0a01a0 = 2131362208;
	public static int id_7f0a01eb = 2131362283;
	public static int id_7f0a0230 = 2131362352;
	public static int id_7f0a028f = 2131362447;
	public static int id_7f0a034f = 2131362639;
	public static int id_7f0a03f3 = 2131362803;
	public static int id_7f0a042b = 2131362859;
	public static int id_7f0a0460 = 2131362912;
	public static int id_7f0a0496 = 2131362966;
	public static int id_7f0a04cb = 2131363019;
	public static int id_7f0a0523 = 2131363107;
	public static int id_7f0a009c = 2131361948;
	public static int id_7f0a0139 = 2131362105;
	public static int id_7f0a01a3 = 2131362211;
	public static int id_7f0a01ec = 2131362284;
	public static int id_7f0a0234 = 2131362356;
	public static int id_7f0a0290 = 2131362448;
	public static int id_7f0a0351 = 2131362641;
	public static int id_7f0a03f4 = 2131362804;
	public static int id_7f0a042c = 2131362860;
	public static int id_7f0a0461 = 2131362913;
	public static int id_7f0a0497 = 2131362967;
	public static int id_7f0a04cc = 2131363020;
	public static int id_7f0a0525 = 2131363109;
	public static int id_7f0a009d = 2131361949;
	public static int id_7f0a013a = 2131362106;
	public static int id_7f0a01a4 = 2131362212;
	public static int id_7f0a01ed = 2131362285;
	public static int id_7f0a0235 = 2131362357;
	public static int id_7f0a0291 = 2131362449;
	public static int id_7f0a0352 = 2131362642;
	public static int id_7f0a03f5 = 2131362805;
	public static int id_7f0a042d = 2131362861;
	public static int id_7f0a0462 = 2131362914;
	public static int id_7f0a0498 = 2131362968;
	public static int id_7f0a04cd = 2131363021;
	public static int id_7f0a0526 = 2131363110;
	public static int id_7f0a009e = 2131361950;
	public static int id_7f0a013b = 2131362107;
	public static int id_7f0a01a5 = 2131362213;
	public static int id_7f0a01ee = 2131362286;
	public static int id_7f0a0236 = 2131362358;
	public static int id_7f0a0293 = 2131362451;
	public static int id_7f0a0353 = 2131362643;
	public static int id_7f0a03f6 = 2131362806;
	public static int id_7f0a042e = 2131362862;
	public static int id_7f0a0463 = 2131362915;
	public static int id_7f0a0499 = 2131362969;
	public static int id_7f0a04ce = 2131363022;
	public static int id_7f0a0527 = 2131363111;
	/**
	 * Smallest value in the class: 0x36 is 54, so this field holds 2131361792 + 54 = 2131361846.
	 * It sits well past the top of the declarations, which is another reason not to treat the
	 * first field as the lowest id.
	 */
	public static int id_7f0a0036 = 2131361846;
	public static int id_7f0a009f = 2131361951;
	public static int id_7f0a013c = 2131362108;
	public static int id_7f0a01a6 = 2131362214;
	public static int id_7f0a01ef = 2131362287;
	public static int id_7f0a0237 = 2131362359;
	public static int id_7f0a029d = 2131362461;
	public static int id_7f0a0355 = 2131362645;
	public static int id_7f0a03fb = 2131362811;
	public static int id_7f0a042f = 2131362863;
	public static int id_7f0a0464 = 2131362916;
	public static int id_7f0a049a = 2131362970;
	public static int id_7f0a04cf = 2131363023;
	public static int id_7f0a0528 = 2131363112;
	public static int id_7f0a0044 = 2131361860;
	public static int id_7f0a00a0 = 2131361952;
	public static int id_7f0a013d = 2131362109;
	public static int id_7f0a01b9 = 2131362233;
	public static int id_7f0a01f0 = 2131362288;
	public static int id_7f0a0238 = 2131362360;
	public static int id_7f0a029e = 2131362462;
	public static int id_7f0a0356 = 2131362646;
	public static int id_7f0a03fc = 2131362812;
	public static int id_7f0a0430 = 2131362864;
	public static int id_7f0a0465 = 2131362917;
	public static int id_7f0a049b = 2131362971;
	public static int id_7f0a04d0 = 2131363024;
	public static int id_7f0a0529 = 2131363113;
	public static int id_7f0a0045 = 2131361861;
	public static int id_7f0a00ad = 2131361965;
	public static int id_7f0a013e = 2131362110;
	public static int id_7f0a01ba = 2131362234;
	public static int id_7f0a01f3 = 2131362291;
	public static int id_7f0a0239 = 2131362361;
	public static int id_7f0a029f = 2131362463;
	public static int id_7f0a0361 = 2131362657;
	public static int id_7f0a03fd = 2131362813;
	public static int id_7f0a0432 = 2131362866;
	public static int id_7f0a0466 = 2131362918;
	public static int id_7f0a049c = 2131362972;
	public static int id_7f0a04d1 = 2131363025;
	public static int id_7f0a052a = 2131363114;
	public static int id_7f0a0051 = 2131361873;
	public static int id_7f0a00ae = 2131361966;
	public static int id_7f0a013f = 2131362111;
	public static int id_7f0a01bb = 2131362235;
	public static int id_7f0a01f5 = 2131362293;
	public static int id_7f0a023b = 2131362363;
	public static int id_7f0a02a0 = 2131362464;
	public static int id_7f0a036f = 2131362671;
	public static int id_7f0a03fe = 2131362814;
	public static int id_7f0a0433 = 2131362867;
	public static int id_7f0a0467 = 2131362919;
	public static int id_7f0a049d = 2131362973;
	public static int id_7f0a04d2 = 2131363026;
	public static int id_7f0a052b = 2131363115;
	public static int id_7f0a0058 = 2131361880;
	public static int id_7f0a00bb = 2131361979;
	public static int id_7f0a0140 = 2131362112;
	public static int id_7f0a01bc = 2131362236;
	public static int id_7f0a01f6 = 2131362294;
	public static int id_7f0a023c = 2131362364;
	/**
	 * Going from a decimal value to a field name by hand is easiest by subtracting the shared
	 * base. 2131362486 − 2131361792 = 694, which is 0x2b6, giving id_7f0a02b6. Only the last four
	 * hex digits of a name ever differ.
	 */
	public static int id_7f0a02b6 = 2131362486;
	public static int id_7f0a0370 = 2131362672;
	public static int id_7f0a03ff = 2131362815;
	public static int id_7f0a0434 = 2131362868;
	public static int id_7f0a0468 = 2131362920;
	public static int id_7f0a049e = 2131362974;
	public static int id_7f0a04d3 = 2131363027;
	public static int id_7f0a052c = 2131363116;
	public static int id_7f0a0059 = 2131361881;
	public static int id_7f0a00c2 = 2131361986;
	public static int id_7f0a0141 = 2131362113;
	public static int id_7f0a01bd = 2131362237;
	public static int id_7f0a01f7 = 2131362295;
	public static int id_7f0a023d = 2131362365;
	public static int id_7f0a02b7 = 2131362487;
	public static int id_7f0a0371 = 2131362673;
	public static int id_7f0a0400 = 2131362816;
	public static int id_7f0a0435 = 2131362869;
	public static int id_7f0a0469 = 2131362921;
	public static int id_7f0a049f = 2131362975;
	public static int id_7f0a04d4 = 2131363028;
	public static int id_7f0a052d = 2131363117;
	public static int id_7f0a005b = 2131361883;
	public static int id_7f0a00c3 = 2131361987;
	public static int id_7f0a0142 = 2131362114;
	public static int id_7f0a01bf = 2131362239;
	public static int id_7f0a01f8 = 2131362296;
	public static int id_7f0a023e = 2131362366;
	public static int id_7f0a02b8 = 2131362488;
	public static int id_7f0a0376 = 2131362678;
	public static int id_7f0a0401 = 2131362817;
	public static int id_7f0a0436 = 2131362870;
	public static int id_7f0a046a = 2131362922;
	public static int id_7f0a04a0 = 2131362976;
	public static int id_7f0a04d5 = 2131363029;
	public static int id_7f0a052e = 2131363118;
	public static int id_7f0a0065 = 2131361893;
	public static int id_7f0a00c6 = 2131361990;
	public static int id_7f0a0143 = 2131362115;
	public static int id_7f0a01c0 = 2131362240;
	public static int id_7f0a01f9 = 2131362297;
	public static int id_7f0a0240 = 2131362368;
	public static int id_7f0a02b9 = 2131362489;
	public static int id_7f0a037a = 2131362682;
	public static int id_7f0a0402 = 2131362818;
	public static int id_7f0a0437 = 2131362871;
	public static int id_7f0a046b = 2131362923;
	public static int id_7f0a04a1 = 2131362977;
	public static int id_7f0a04d6 = 2131363030;
	public static int id_7f0a052f = 2131363119;
	public static int id_7f0a0067 = 2131361895;
	public static int id_7f0a00cb = 2131361995;
	public static int id_7f0a0144 = 2131362116;
	public static int id_7f0a01c1 = 2131362241;
	public static int id_7f0a01fa = 2131362298;
	public static int id_7f0a0242 = 2131362370;
	public static int id_7f0a02ba = 2131362490;
	public static int id_7f0a0386 = 2131362694;
	public static int id_7f0a0403 = 2131362819;
	public static int id_7f0a0438 = 2131362872;
	public static int id_7f0a046c = 2131362924;
	public static int id_7f0a04a2 = 2131362978;
	public static int id_7f0a04d7 = 2131363031;
	public static int id_7f0a0530 = 2131363120;
	public static int id_7f0a0068 = 2131361896;
	public static int id_7f0a00cc = 2131361996;
	public static int id_7f0a0145 = 2131362117;
	public static int id_7f0a01c2 = 2131362242;
	public static int id_7f0a01fb = 2131362299;
	public static int id_7f0a0243 = 2131362371;
	public static int id_7f0a02bb = 2131362491;
	public static int id_7f0a0387 = 2131362695;
	public static int id_7f0a0404 = 2131362820;
	public static int id_7f0a0439 = 2131362873;
	public static int id_7f0a046d = 2131362925;
	public static int id_7f0a04a3 = 2131362979;
	public static int id_7f0a04d8 = 2131363032;
	public static int id_7f0a0531 = 2131363121;
	public static int id_7f0a006f = 2131361903;
	public static int id_7f0a00cd = 2131361997;
	public static int id_7f0a0146 = 2131362118;
	public static int id_7f0a01c3 = 2131362243;
	public static int id_7f0a01fc = 2131362300;
	public static int id_7f0a0244 = 2131362372;
	public static int id_7f0a02bc = 2131362492;
	/**
	 * The shared base can also be split off with bit operations. For every field, value >>> 16 is
	 * 0x7f0a (32522, and 32522 × 65536 = 2131361792). For this field, value & 0xFFFF is 913, which
	 * is 0x391, so it holds 2131362705.
	 */
	public static int id_7f0a0391 = 2131362705;
	public static int id_7f0a0405 = 2131362821;
	public static int id_7f0a043a = 2131362874;
	public static int id_7f0a046e = 2131362926;
	public static int id_7f0a04a4 = 2131362980;
	public static int id_7f0a04d9 = 2131363033;
	public static int id_7f0a0532 = 2131363122;
	public static int id_7f0a0076 = 2131361910;
	public static int id_7f0a00ce = 2131361998;
	public static int id_7f0a0147 = 2131362119;
	public static int id_7f0a01c5 = 2131362245;
	public static int id_7f0a01fd = 2131362301;
	public static int id_7f0a0245 = 2131362373;
	public static int id_7f0a02bd = 2131362493;
	public static int id_7f0a039c = 2131362716;
	public static int id_7f0a0406 = 2131362822;
	public static int id_7f0a043b = 2131362875;
	public static int id_7f0a046f = 2131362927;
	public static int id_7f0a04a5 = 2131362981;
	public static int id_7f0a04da = 2131363034;
	public static int id_7f0a0533 = 2131363123;
	public static int id_7f0a0077 = 2131361911;
	public static int id_7f0a00cf = 2131361999;
	public static int id_7f0a0148 = 2131362120;
	public static int id_7f0a01c6 = 2131362246;
	public static int id_7f0a01fe = 2131362302;
	public static int id_7f0a0246 = 2131362374;
	public static int id_7f0a02be = 2131362494;
	public static int id_7f0a03b7 = 2131362743;
	public static int id_7f0a0407 = 2131362823;
	public static int id_7f0a043c = 2131362876;
	public static int id_7f0a0470 = 2131362928;
	public static int id_7f0a04a6 = 2131362982;
	public static int id_7f0a04db = 2131363035;
	public static int id_7f0a0534 = 2131363124;
	public static int id_7f0a0078 = 2131361912;
	public static int id_7f0a00d0 = 2131362000;
	public static int id_7f0a0155 = 2131362133;
	public static int id_7f0a01c7 = 2131362247;
	public static int id_7f0a0200 = 2131362304;
	public static int id_7f0a0250 = 2131362384;
	public static int id_7f0a02c1 = 2131362497;
	public static int id_7f0a03b8 = 2131362744;
	public static int id_7f0a0408 = 2131362824;
	public static int id_7f0a043d = 2131362877;
	public static int id_7f0a0471 = 2131362929;
	public static int id_7f0a04a7 = 2131362983;
	public static int id_7f0a04dc = 2131363036;
	public static int id_7f0a0535 = 2131363125;
	public static int id_7f0a0079 = 2131361913;
	public static int id_7f0a00d1 = 2131362001;
	public static int id_7f0a0156 = 2131362134;
	public static int id_7f0a01c8 = 2131362248;
	public static int id_7f0a0201 = 2131362305;
	public static int id_7f0a0252 = 2131362386;
	public static int id_7f0a02c2 = 2131362498;
	public static int id_7f0a03b9 = 2131362745;
	public static int id_7f0a0409 = 2131362825;
	public static int id_7f0a043e = 2131362878;
	public static int id_7f0a0472 = 2131362930;
	public static int id_7f0a04a8 = 2131362984;
	public static int id_7f0a04dd = 2131363037;
	public static int id_7f0a0536 = 2131363126;
	public static int id_7f0a007a = 2131361914;
	public static int id_7f0a00d2 = 2131362002;
	public static int id_7f0a0164 = 2131362148;
	public static int id_7f0a01c9 = 2131362249;
	public static int id_7f0a0202 = 2131362306;
	public static int id_7f0a0259 = 2131362393;
	/**
	 * Offsets jump unevenly within one run of declarations: 0x2ef (2131362543) here, 0x2fb
	 * (2131362555) fourteen lines on, then 0x31f (2131362591). The size of a gap says nothing
	 * about the fields around it.
	 */
	public static int id_7f0a02ef = 2131362543;
	public static int id_7f0a03ba = 2131362746;
	public static int id_7f0a040a = 2131362826;
	public static int id_7f0a043f = 2131362879;
	public static int id_7f0a0473 = 2131362931;
	public static int id_7f0a04a9 = 2131362985;
	public static int id_7f0a04de = 2131363038;
	public static int id_7f0a0537 = 2131363127;
	public static int id_7f0a007b = 2131361915;
	public static int id_7f0a00d3 = 2131362003;
	public static int id_7f0a0165 = 2131362149;
	public static int id_7f0a01ca = 2131362250;
	public static int id_7f0a0203 = 2131362307;
	public static int id_7f0a025b = 2131362395;
	public static int id_7f0a02fb = 2131362555;
	public static int id_7f0a03bb = 2131362747;
	public static int id_7f0a040b = 2131362827;
	public static int id_7f0a0440 = 2131362880;
	public static int id_7f0a0474 = 2131362932;
	public static int id_7f0a04aa = 2131362986;
	public static int id_7f0a04df = 2131363039;
	public static int id_7f0a0538 = 2131363128;
	public static int id_7f0a007c = 2131361916;
	public static int id_7f0a00d5 = 2131362005;
	public static int id_7f0a0166 = 2131362150;
	public static int id_7f0a01cb = 2131362251;
	public static int id_7f0a0204 = 2131362308;
	public static int id_7f0a025d = 2131362397;
	public static int id_7f0a031f = 2131362591;
	public static int id_7f0a03bc = 2131362748;
	public static int id_7f0a040c = 2131362828;
	public static int id_7f0a0441 = 2131362881;
	public static int id_7f0a0475 = 2131362933;
	public static int id_7f0a04ab = 2131362987;
	public static int id_7f0a04e0 = 2131363040;
	public static int id_7f0a0539 = 2131363129;
	public static int id_7f0a007d = 2131361917;
	public static int id_7f0a00d7 = 2131362007;
	public static int id_7f0a0170 = 2131362160;
	public static int id_7f0a01cc = 2131362252;
	public static int id_7f0a0205 = 2131362309;
	public static int id_7f0a0260 = 2131362400;
	public static int id_7f0a0324 = 2131362596;
	public static int id_7f0a03bd = 2131362749;
	public static int id_7f0a040d = 2131362829;
	public static int id_7f0a0442 = 2131362882;
	public static int id_7f0a0476 = 2131362934;
	public static int id_7f0a04ac = 2131362988;
	public static int id_7f0a04e1 = 2131363041;
	public static int id_7f0a053a = 2131363130;
	public static int id_7f0a007e = 2131361918;
	public static int id_7f0a00d9 = 2131362009;
	public static int id_7f0a0171 = 2131362161;
	public static int id_7f0a01cd = 2131362253;
	public static int id_7f0a0206 = 2131362310;
	public static int id_7f0a0261 = 2131362401;
	public static int id_7f0a0329 = 2131362601;
	public static int id_7f0a03be = 2131362750;
	public static int id_7f0a040e = 2131362830;
	public static int id_7f0a0443 = 2131362883;
	public static int id_7f0a0477 = 2131362935;
	public static int id_7f0a04ad = 2131362989;
	public static int id_7f0a04e2 = 2131363042;
	/**
	 * 0x543 is 1347, so this field holds 2131363139. The field fourteen lines above, id_7f0a053a,
	 * holds 2131363130, and offsets 0x53b through 0x542 have no field between them.
	 */
	public static int id_7f0a0543 = 2131363139;
	public static int id_7f0a007f = 2131361919;
	public static int id_7f0a00dc = 2131362012;
	public static int id_7f0a0172 = 2131362162;
	public static int id_7f0a01ce = 2131362254;
	public static int id_7f0a0207 = 2131362311;
	public static int id_7f0a0262 = 2131362402;
	public static int id_7f0a032a = 2131362602;
	public static int id_7f0a03bf = 2131362751;
	public static int id_7f0a040f = 2131362831;
	public static int id_7f0a0444 = 2131362884;
	public static int id_7f0a0478 = 2131362936;
	public static int id_7f0a04ae = 2131362990;
	public static int id_7f0a04e3 = 2131363043;
	public static int id_7f0a0544 = 2131363140;
	public static int id_7f0a0080 = 2131361920;
	public static int id_7f0a00de = 2131362014;
	public static int id_7f0a0175 = 2131362165;
	public static int id_7f0a01cf = 2131362255;
	public static int id_7f0a0208 = 2131362312;
	public static int id_7f0a0264 = 2131362404;
	public static int id_7f0a032b = 2131362603;
	public static int id_7f0a03c0 = 2131362752;
	public static int id_7f0a0410 = 2131362832;
	public static int id_7f0a0445 = 2131362885;
	public static int id_7f0a0479 = 2131362937;
	public static int id_7f0a04b0 = 2131362992;
	public static int id_7f0a04e4 = 2131363044;
	public static int id_7f0a0545 = 2131363141;
	public static int id_7f0a0081 = 2131361921;
	public static int id_7f0a00e0 = 2131362016;
	public static int id_7f0a0176 = 2131362166;
	public static int id_7f0a01d0 = 2131362256;
	public static int id_7f0a0209 = 2131362313;
	public static int id_7f0a0265 = 2131362405;
	public static int id_7f0a032c = 2131362604;
	public static int id_7f0a03c1 = 2131362753;
	public static int id_7f0a0411 = 2131362833;
	public static int id_7f0a0446 = 2131362886;
	public static int id_7f0a047a = 2131362938;
	public static int id_7f0a04b1 = 2131362993;
	public static int id_7f0a04e5 = 2131363045;
	public static int id_7f0a0548 = 2131363144;
	public static int id_7f0a0082 = 2131361922;
	public static int id_7f0a00e3 = 2131362019;
	public static int id_7f0a0177 = 2131362167;
	public static int id_7f0a01d1 = 2131362257;
	public static int id_7f0a020a = 2131362314;
	public static int id_7f0a0266 = 2131362406;
	public static int id_7f0a032d = 2131362605;
	public static int id_7f0a03c2 = 2131362754;
	public static int id_7f0a0412 = 2131362834;
	public static int id_7f0a0447 = 2131362887;
	public static int id_7f0a047b = 2131362939;
	public static int id_7f0a04b2 = 2131362994;
	public static int id_7f0a04e6 = 2131363046;
	public static int id_7f0a054a = 2131363146;
	public static int id_7f0a0083 = 2131361923;
	public static int id_7f0a00e4 = 2131362020;
	public static int id_7f0a0178 = 2131362168;
	public static int id_7f0a01d2 = 2131362258;
	public static int id_7f0a020b = 2131362315;
	public static int id_7f0a0267 = 2131362407;
	public static int id_7f0a032e = 2131362606;
	public static int id_7f0a03c3 = 2131362755;
	public static int id_7f0a0413 = 2131362835;
	public static int id_7f0a0448 = 2131362888;
	public static int id_7f0a047c = 2131362940;
	public static int id_7f0a04b3 = 2131362995;
	public static int id_7f0a04e7 = 2131363047;
	public static int id_7f0a054b = 2131363147;
	/**
	 * This field, 2131361924, is one less than id_7f0a0085 at the very top. Consecutive ids can
	 * sit at opposite ends of the declarations, so finding an id means searching by name, not
	 * scanning nearby lines.
	 */
	public static int id_7f0a0084 = 2131361924;
	public static int id_7f0a00ed = 2131362029;
	public static int id_7f0a0179 = 2131362169;
	public static int id_7f0a01d3 = 2131362259;
	public static int id_7f0a020c = 2131362316;
	public static int id_7f0a0269 = 2131362409;
	public static int id_7f0a032f = 2131362607;
	public static int id_7f0a03c5 = 2131362757;
	public static int id_7f0a0414 = 2131362836;
	public static int id_7f0a0449 = 2131362889;
	public static int id_7f0a047d = 2131362941;
	public static int id_7f0a04b4 = 2131362996;
	public static int id_7f0a04e8 = 2131363048;
	/**
	 * The last declaration is not the largest value: 0x54c is 1356, so this field holds
	 * 2131363148, below id_7f0a0552's 2131363154. A field added here follows the same rule, as a
	 * public static int named "id_" plus its value in eight lowercase hex digits.
	 */
	public static int id_7f0a054c = 2131363148;
}
