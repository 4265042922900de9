package ph.talrolor.myphotokeyboard;

/**
 * The keyboard's emoji and text-art data. The emoji tabs show these texts (or the p/f/b/c/s images of
 * the same position) and a tap commits the entry at that position, so shown and committed arrays are
 * the same. The commit arrays follow the adapters' modes: emoji 0-4 (peopleCodes, flowerCodes, bellCodes,
 * carCodes, symbolCodes), art 0-6 (celebrationArt, easterArt, foodArt, funArt, loveArt, moodArt, natureArt).
 */
public class EmojiData {

	// Emoji tabs (one emoji per code point): p1-189, f1-116, b1-229, c1-98, s1-206
	public static String[] peopleCodes = codes("😀😁😂😃😄😅😆😇😈😉😊😋😌😍😎😏😐😑😒😓😔😕😖😗😘😙😚😛😜😝😞😟😠😡😢😣😤😥😦😧😨😩😪😫😬😭😮😯😰😱😲😳😴😵😶😷😸😹😺😻😼😽😾😿🙀🙁🙂🙃🙄🙅🙆🙇🙈🙉🙊🙋🙌🙍🙎🙏🤐🤑🤒🤓🤔🤕🤖🤗🤘🤙🤚🤛🤜🤝🤞🤟🤠🤡🤢🤣🤤🤥🤦🤧🤨🤩🤪🤫🤬🤭🤮🤯👦👧👨👩👪👫👬👭👮👯👰👱👲👳👴👵👶👷👸👹👺👻👼👽👾👿💀💁💂💃💄💅💆💇👆👇👈👉👊👋👌👍👎👏👐🧐🧑🧒🧓🧔🧕🧖🧗🧘🧙🧚🧛🧜🧝🧞🧟🥰🥱🥲🥳🥴🥵🥶👀👂👃👄👅💪🖕🖖🕺");
	public static String[] flowerCodes = codes("🐀🐁🐂🐃🐄🐅🐆🐇🐈🐉🐊🐋🐌🐍🐎🐏🐐🐑🐒🐓🐔🐕🐖🐗🐘🐙🐚🐛🐜🐝🐞🐟🐠🐡🐢🐣🐤🐥🐦🐧🐨🐩🐪🐫🐬🐭🐮🐯🐰🐱🐲🐳🐴🐵🐶🐷🐸🐹🐺🐻🐼🐽🐾🌰🌱🌲🌳🌴🌵🌷🌸🌹🌺🌻🌼🌽🌾🌿🍀🍁🍂🍃🍄🌀🌁🌂🌃🌄🌅🌆🌇🌈🌉🌊🌋🌌🌍🌎🌏🌐🌑🌒🌓🌔🌕🌖🌗🌘🌙🌚🌛🌜🌝🌞🌟🌠");
	public static String[] bellCodes = codes("🍅🍆🍇🍈🍉🍊🍋🍌🍍🍎🍏🍐🍑🍒🍓🍔🍕🍖🍗🍘🍙🍚🍛🍜🍝🍞🍟🍠🍡🍢🍣🍤🍥🍦🍧🍨🍩🍪🍫🍬🍭🍮🍯🍰🍱🍲🍳🍴🍵🍶🍷🍸🍹🍺🍻🍼🍾🍿🎀🎁🎂🎃🎄🎅🎆🎇🎈🎉🎊🎋🎌🎍🎎🎏🎐🎑🎒🎓🎠🎡🎢🎣🎤🎥🎦🎧🎨🎩🎪🎫🎬🎭🎮🎯🎰🎱🎲🎳🎴🎵🎶🎷🎸🎹🎺🎻🎼🎽🎾🎿🏀🏁🏂🏃🏄🏅🏆🏇🏈🏉🏊💰💱💲💳💴💵💶💷💸💹💺💻💼💽💾💿📀📁📂📃📄📅📆📇📈📉📊📋📌📍📎📏📐📑📒📓📔📕📖📗📘📙📚📛📜📝📞📟📠📡📢📣📤📥📦📧📨📩📪📫📬📭📮📯📰📱📲📳📴📵📶📷📸📹📺📻📼🔔🔕🔖🔗🔘🔙🔚🔛🔜🔝🔞🔟🔠🔡🔢🔣🔤🔥🔦🔧🔨🔩🔪🔫🔬🔭🔮🔯🔰🔱🔲");
	public static String[] carCodes = codes("🚀🚁🚂🚃🚄🚅🚆🚇🚈🚉🚊🚋🚌🚍🚎🚏🚐🚑🚒🚓🚔🚕🚖🚗🚘🚙🚚🚛🚜🚝🚞🚟🚠🚡🚢🚣🚤🚥🚦🚧🚨🚩🚪🚫🚬🚭🚮🚯🚰🚱🚲🚳🚴🚵🚶🚷🚸🚹🚺🚻🚼🚽🚾🚿🛀🛁🛂🛃🛄🛅🏠🏡🏢🏣🏤🏥🏦🏧🏨🏩🏪🏫🏬🏭🏮🏯🏰🗻🗼🗽🗾🗿🛫🛬🛴🛵🛶🛷");
	public static String[] symbolCodes = codes("💠💡💢💣💤💥💦💧💨💩💫💬💭💮💯🔳🔴🔵🔶🔷🔸🔹🔺🔻🔼🔽🕐🕑🕒🕓🕔🕕🕖🕗🕘🕙🕚🕛🕜🕝🕞🕟🕠🕡🕢🕣🕤🕥🕦🕧♈♉♊♋♌♍♎♏♐♑♒♓🈁🈚🈯🈲🈳🈴🈵🈶🈸🈹🈺🉐🉑💈💉💊💋💌💍💎💏💐💑💒🔀🔁🔂🔃🔄🔅🔆🔇🔈🔉🔊🔋🔌🔍🔎🔏🔐🔑🔒🔓🆑🆒🆓🆔🆕🆖🆗🆘🆙🆚🟠🟡🟢🟣🟤🟥🟦🟧🟨🟩🟪🟫☔☕♿⚓⚡⚪⚫⚽⚾⛄⛅⛎⛔⛪⛲⛳⛵⛺⛽✅✊✋✨❌❎❓❔❕❗➕➖➗➰➿⬛⬜⭐⭕⌚⌛⏩⏪⏫⏬⏰⏳◽◾🀄🃏🆎🕋🕌🕍🕎🧡🤍🤎🖤🛐🛑🛒🏴🛕🟰🏸🏹🏺🏏🏐🏑🏒🏓🛖🛗🛝🛞🛟");

	// Text art: celebration, easter, food, fun, love, mood, nature
	public static String[] celebrationArt = {
			"🎉 Congratulations! 🎉", "🎂 Happy Birthday! 🎂", "\\(^o^)/ Party time! \\(^o^)/", "🎈🎈 Let's celebrate 🎈🎈",
			"★ Happy New Year ★", "🥂 Cheers! 🥂", "🎄 Merry Christmas 🎄", "*:･ﾟ✧ Hooray ✧ﾟ･:*",
			"🎊 Well done! 🎊", "♪┏(・o･)┛♪┗ ( ･o･) ┓♪", "🎁 A gift for you 🎁", "🏆 You are the best 🏆",
			"✨ Happy Anniversary ✨", "🎆🎇 Happy Holidays 🎇🎆", "(ﾉ◕ヮ◕)ﾉ*:･ﾟ✧ Yay!", "🍾 Pop the bubbly 🍾",
			"🎓 Happy Graduation 🎓", "💐 Best wishes 💐", "\\o/ \\o/ \\o/", "🌟 Shine bright today 🌟" };
	public static String[] easterArt = {
			"🐰 Happy Easter 🐣", "(\\_/)\n( •.•)\n(> 🥚", "🥚🐇🥚🐇🥚", "🌷 Easter blessings 🌷",
			"🐣 Spring is here 🐣", "(\\(\\\n( -.-)\no_(\")(\")" };
	public static String[] foodArt = {
			"(っ˘ڡ˘ς) Yummy!", "🍕 Pizza time 🍕", "🍔🍟 Lunch? 🍟🍔", "☕ Coffee first ☕",
			"🍰 Cake for you 🍰", "🍩 Donut worry 🍩", "(*´▽`*)🍦", "🍣 Sushi night 🍣",
			"🍜 Noodles! (≧▽≦)", "🍪 Cookie? 🍪", "🍎 An apple a day 🍎", "🥗 Eat healthy 🥗",
			"🌮 Taco Tuesday 🌮", "🍫 Chocolate lover 🍫", "🍉 Sweet summer 🍉", "(´～`)mogumogu 🍙" };
	public static String[] funArt = {
			"¯\\_(ツ)_/¯", "(╯°□°)╯︵ ┻━┻", "┬─┬ノ( º _ ºノ)", "( ͡° ͜ʖ ͡°)",
			"ʕ•ᴥ•ʔ", "(•_•) ( •_•)>⌐■-■ (⌐■_■)", "ᕦ(ò_óˇ)ᕤ", "(ง'̀-'́)ง",
			"┗(＾0＾)┓ dance!", "(☞ﾟヮﾟ)☞", "☜(ﾟヮﾟ☜)", "ヽ(°〇°)ﾉ",
			"(~‾▿‾)~", "( •_•)σ poke", "ʘ‿ʘ", "(⊙_☉)",
			"~(˘▾˘~)", "( ˘▽˘)っ♨", "(づ｡◕‿‿◕｡)づ", "(ﾉಥ益ಥ)ﾉ ┻━┻" };
	public static String[] loveArt = {
			"❤ I love you ❤", "(づ￣ ³￣)づ", "♥‿♥", "(♡°▽°♡)",
			"💕 You & me 💕", "( ˘ ³˘)♥", "❤️ Forever yours ❤️", "(｡♥‿♥｡)",
			"💌 Love letter 💌", "♡＾▽＾♡", "💑 Together 💑", "(っ˘з(˘⌣˘ ) ♡",
			"💖 Miss you 💖", "(´∀｀)♡", "🌹 For you 🌹", "💞 xoxo 💞",
			"❤❤❤❤❤", "(◍•ᴗ•◍)❤", "💘 Be mine 💘", "♥ Kisses ♥" };
	public static String[] moodArt = {
			"(◕‿◕)", "(╥﹏╥)", "(ಠ_ಠ)", "(^_^)",
			"(>_<)", "(-_-) zzz", "(T_T)", "(o_O)",
			"(¬_¬)", "(*^▽^*)", "(҂◡_◡)", "(ー_ー)!!",
			"(✿◠‿◠)", "(°ロ°) !", "( ´_ゝ`)", "(•ˋ _ ˊ•)",
			"(⌒‿⌒)", "(ᗒᗣᗕ)՞", "(｡•́︿•̀｡)", "(≧◡≦)" };
	public static String[] natureArt = {
			"🌸🌼🌸🌼🌸", "🌳🌲🌳🌲🌳", "☀️ 🌈 ☁️", "🌊🌊🐚🌊🌊" };

	// Email-field keyboards with caps on, indexed by the layout family (default, 3-key, gap, right, left)
	public static int[] keyboardLayouts = { R.xml.capson_email_default_querty, R.xml.capson_email_3key_querty,
			R.xml.capson_email_gap_querty, R.xml.capson_email_right_querty, R.xml.capson_email_left_querty };

	private static String[] codes(String text) {
		String[] codes = new String[text.codePointCount(0, text.length())];
		for (int i = 0, at = 0; i < codes.length; i++) {
			int next = text.offsetByCodePoints(at, 1);
			codes[i] = text.substring(at, next);
			at = next;
		}
		return codes;
	}
}
