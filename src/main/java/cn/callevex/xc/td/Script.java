package cn.callevex.xc.td;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * The game's script engine. A script is a text file under assets/script: one command a line,
 * "name arg arg ...", grouped into events by the lines "@load", "@init" and "@run". "#" starts a
 * comment, ":name" marks a place in an event for goto and if. Each argument goes once into the
 * file's value table, read as text (exp), as a number (bInt) and, for numbers split by commas, as
 * an array; a command keeps only the indexes. @load events run while the script loads (Rank.init
 * reads what they set: map, decks, enemy images), @init events in runInitEvent, and @run events a
 * step each frame in runScript.
 */
public final class Script {
	static String[] exp, gExp;
	static int[] bInt, gBInt;
	static short[][] gArray;
	/** The rank script's arrays, indexed like exp and bInt. */
	static short[][] array;
	static boolean isUserCtrl = true;
	private static Event[] events;
	/** Script variables, kept from rank to rank until initGame clears them. */
	static HashMap<String, Integer> var = new HashMap<String, Integer>();

	static void initScriptVar() {
		var.clear();
	}

	static void loadGlobalScript() throws IOException {
		Event[] global = parse("script/global.txt");
		gExp = exp;
		gBInt = bInt;
		gArray = array;
		exp = null;
		bInt = null;
		array = null;
		runEvents(global, Event.LOAD);
	}

	static void loadScript(int rank) throws IOException {
		free();
		events = parse("script/rank" + rank + ".txt");
		runEvents(events, Event.LOAD);
	}

	/** Runs the init events through; a wait in them ends at once. */
	static boolean runInitEvent() {
		runEvents(events, Event.INIT);
		return true;
	}

	static void runScript() {
		if (events == null || Event.isChangeMap) {
			return;
		}
		for (int i = 0; i < events.length; i++) {
			if (events[i].kind == Event.RUN) {
				events[i].step();
			}
		}
	}

	private static void runEvents(Event[] ev, byte kind) {
		if (ev != null) {
			for (int i = 0; i < ev.length; i++) {
				if (ev[i].kind == kind) {
					ev[i].run(true);
				}
			}
		}
	}

	/** Drops the rank's script and any wait it left with Rank. */
	static void free() {
		events = null;
		exp = null;
		bInt = null;
		array = null;
		isUserCtrl = true;
		Event.isChangeMap = false;
		Rank.event = null;
	}

	static String loadTxt(String name) throws IOException {
		InputStream in = GCanvas.context.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Reads a script into events and fills exp, bInt and array with its values. */
	private static Event[] parse(String name) throws IOException {
		String[] line = Variable.splitString(loadTxt(name), "\n");
		Vector<String> values = new Vector<String>();
		Vector<Event> ev = new Vector<Event>();
		Event e = null;
		for (int i = 0; i < line.length; i++) {
			String s = line[i];
			if (s.indexOf('#') != -1) {
				s = s.substring(0, s.indexOf('#'));
			}
			s = s.trim();
			if (s.length() == 0) {
				continue;
			}
			if (s.charAt(0) == '@') {
				e = new Event(s.equals("@load") ? Event.LOAD : s.equals("@init") ? Event.INIT : Event.RUN);
				ev.addElement(e);
			} else if (s.charAt(0) == ':') {
				e.label.put(s.substring(1), Integer.valueOf(e.size()));
			} else {
				String[] token = s.split("\\s+");
				short[] arg = new short[token.length - 1];
				for (int j = 1; j < token.length; j++) {
					int index = values.indexOf(token[j]);
					if (index == -1) {
						index = values.size();
						values.addElement(token[j]);
					}
					arg[j - 1] = (short) index;
				}
				e.add(token[0], arg, s);
			}
		}
		exp = new String[values.size()];
		values.copyInto(exp);
		bInt = new int[exp.length];
		array = new short[exp.length][];
		for (int i = 0; i < exp.length; i++) {
			if (exp[i].matches("-?\\d+(,-?\\d+)*")) {
				String[] num = Variable.splitString(exp[i], ",");
				array[i] = new short[num.length];
				for (int j = 0; j < num.length; j++) {
					array[i][j] = Short.parseShort(num[j]);
				}
				bInt[i] = num.length == 1 ? Integer.parseInt(exp[i]) : 0;
			}
		}
		Event[] result = new Event[ev.size()];
		ev.copyInto(result);
		return result;
	}
}
