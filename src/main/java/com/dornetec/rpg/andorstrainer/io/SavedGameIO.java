package com.dornetec.rpg.andorstrainer.io;

import com.dornetec.rpg.andorstrainer.AndorsTrainer;
import com.dornetec.rpg.andorstrainer.model.SavedGame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Reads and writes save files. One walk through the layout serves both ways: each value is read
 * when loading and written when saving, and stored back, so after saving each count field holds
 * its list's size and applicationVersion the version written.
 */
public class SavedGameIO {
	/**
	 * Files with a version below this are refused by walk, as are those above
	 * AndorsTrainer.CURRENT_SAVES_VERSION.
	 */
	private static final int OLDEST_SAVES_VERSION = 35;
	
	private final DataInputStream in;
	private final DataOutputStream out;
	private final boolean loading;
	/**
	 * When saving, this is the version written. When loading, walk replaces it with the file's,
	 * and every version check below reads it.
	 */
	private int version = AndorsTrainer.CURRENT_SAVES_VERSION;
	
	private SavedGameIO(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
		// Exactly one of in and out is given, and which one it is decides the direction of every
		// step.
		this.loading = in != null;
	}
	
	/** Returns the save read from f, or null, with the cause printed, if it cannot be read. */
	public static SavedGame loadFile(File f) {
		// Every failure below gives null: opening f, an unsupported version, or a file that ends
		// early (EOFException).
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			try {
				SavedGame save = new SavedGame();
				new SavedGameIO(in, null).walk(save);
				return save;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Writes save to f with version id AndorsTrainer.CURRENT_SAVES_VERSION. Returns false, with
	 * the cause printed, if it cannot be written.
	 */
	public static boolean saveFile(SavedGame save, File f) {
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			try {
				new SavedGameIO(null, out).walk(save);
			} finally {
				out.close();
			}
			// Reached only after close has flushed the buffer, so a failure while flushing also
			// gives false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loading ignores v and returns what is read. Saving writes v and returns it unchanged, so
	 * callers can always store the result back.
	 */
	private int intValue(int v) throws IOException {
		if (loading) return in.readInt();
		out.writeInt(v);
		return v;
	}
	
	private boolean flag(boolean v) throws IOException {
		if (loading) return in.readBoolean();
		out.writeBoolean(v);
		return v;
	}
	
	/**
	 * writeUTF stores a 2-byte length and then modified UTF-8. Saving a null String fails, and so
	 * does one longer than 65535 encoded bytes (UTFDataFormatException).
	 */
	private String text(String v) throws IOException {
		if (loading) return in.readUTF();
		out.writeUTF(v);
		return v;
	}
	
	/** Walks the named fields of part in the order given, each by its type. */
	private void values(Object part, String... names) throws Exception {
		// Each name must be a public field of part's class, or getField throws. The order of names
		// is the order of the bytes in the file.
		for (String name : names) {
			Field field = part.getClass().getField(name);
			Class<?> type = field.getType();
			// Only int, boolean, String, long and float fields are walked as their own type; any
			// other type falls to the float branches.
			if (type == int.class) field.setInt(part, intValue(field.getInt(part)));
			else if (type == boolean.class) field.setBoolean(part, flag(field.getBoolean(part)));
			else if (type == String.class) field.set(part, text((String) field.get(part)));
			else if (loading && type == long.class) field.setLong(part, in.readLong());
			else if (loading) field.setFloat(part, in.readFloat());
			else if (type == long.class) out.writeLong(field.getLong(part));
			else out.writeFloat(field.getFloat(part));
		}
	}
	
	/** Walks the named flag of part and returns it, so that the caller can walk what it guards. */
	private boolean flag(Object part, String name) throws Exception {
		values(part, name);
		// Read back from the field, since when loading, values has just stored the value read.
		return part.getClass().getField(name).getBoolean(part);
	}
	
	/** Walks the count of the named list of owner into its count field, and returns it. */
	private int count(Object owner, String name) throws Exception {
		// The count lives in a public int field named name + "Count", e.g. itemsCount for items.
		// Saving writes the list's size; loading writes the file's count.
		Field count = owner.getClass().getField(name + "Count");
		count.setInt(owner, intValue(((List<?>) owner.getClass().getField(name).get(owner)).size()));
		return count.getInt(owner);
	}
	
	/**
	 * Returns element i of the named list of owner. When loading, the element is first added: an
	 * empty String, a 0, or a part created through owner.
	 */
	@SuppressWarnings("unchecked")
	private Object element(Object owner, String name, int i) throws Exception {
		Field field = owner.getClass().getField(name);
		List<Object> list = (List<Object>) field.get(owner);
		// The list field must be declared with a class as its type argument, such as List<String>;
		// a raw List fails this cast.
		Class<?> type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
		// When loading, the list must start empty so that the element just added is element i. A
		// part type needs a public constructor taking owner's exact class.
		if (loading) list.add(type == String.class ? "" : type == Integer.class ? 0 : type.getConstructor(owner.getClass()).newInstance(owner));
		return list.get(i);
	}
	
	/**
	 * Walks the named list of owner: a list of Strings or Integers, or of parts that hold only the
	 * named values.
	 */
	@SuppressWarnings("unchecked")
	private void list(Object owner, String name, String... names) throws Exception {
		List<Object> list = (List<Object>) owner.getClass().getField(name).get(owner);
		// The count is walked before any element, and exactly n elements follow it.
		for (int i = 0, n = count(owner, name); i < n; i++) {
			Object element = element(owner, name, i);
			if (element instanceof String) list.set(i, text((String) element));
			else if (element instanceof Integer) list.set(i, intValue((Integer) element));
			else values(element, names);
		}
	}
	
	private void walk(SavedGame save) throws Exception {
		// The version is the first int of every file. On saving, the check below always passes,
		// since version is still the current one.
		version = intValue(version);
		if (version < OLDEST_SAVES_VERSION || version > AndorsTrainer.CURRENT_SAVES_VERSION) {
			throw new IOException("Unsupported save version " + version);
		}
		// After saving, this holds the version just written.
		save.applicationVersion = version;
		values(save, "playerName", "displayInfo");
		for (int i = 0, n = count(save, "mapsExported"); i < n; i++) {
			map((SavedGame.Map) element(save, "mapsExported", i));
		}
		// Loading replaces any player already there with a new one before its values are read.
		if (loading) save.player = save.new Player();
		player(save.player);
		
		values(save, "currentMapName", "isMainActivityVisible", "isInCombat");
		if (flag(save, "hasSelectedPosition")) values(save, "selectedPositionX", "selectedPositionY");
		values(save, "selectedTabHeroInfo", "deathCount");
		list(save, "killedMonsters", "monsterId", "killCount");
		list(save, "usedItems", "itemId", "useCount");
		values(save, "spentGold");
		// Versions before 40 hold no worldTime or timers; those fields keep what they started
		// with.
		if (version >= 40) {
			values(save, "worldTime");
			list(save, "timers", "timerId", "value");
		}
	}
	
	private void map(SavedGame.Map map) throws Exception {
		values(map, "name");
		// Versions before 37 hold no shouldBeSaved flag, and every map is taken as saved. Saving
		// always writes the flag, since version is then the current one.
		map.shouldBeSaved = version >= 37 ? flag(map.shouldBeSaved) : true;
		if (map.shouldBeSaved) {
			for (int i = 0, n = count(map, "spawnAreas"); i < n; i++) {
				SavedGame.Map.SpawnArea area = (SavedGame.Map.SpawnArea) element(map, "spawnAreas", i);
				// Before 41 there is no isSpawning flag, and every area is taken as spawning.
				area.isSpawning = version >= 41 ? flag(area.isSpawning) : true;
				for (int j = 0, m = count(area, "monsters"); j < m; j++) {
					monster(element(area, "monsters", j));
				}
			}
			if (version >= 43) list(map, "activeObjectGroups");
			for (int i = 0, n = count(map, "lootBags"); i < n; i++) {
				Object bag = element(map, "lootBags", i);
				values(bag, "exp", "gold");
				list(bag, "items", "itemId", "quantity");
				values(bag, "posX", "posY", "isVisible");
			}
			// Versions 35 and 36 hold visited here; later ones hold it after this part.
			if (version < 37) values(map, "visited");
			if (version >= 43 && flag(map, "hasColorFilter")) values(map, "colorFilter");
			values(map, "lastVisitedTime");
			// A visited version 35 map holds one more int after lastVisitedTime; it is read and
			// dropped. Saving never reaches this.
			if (version == 35 && map.visited) intValue(0);
		}
		// From 41, visited follows the guarded part for every map. Versions 37 to 40 hold none,
		// and every map counts as visited.
		if (version >= 41) values(map, "visited");
		else if (version >= 37) map.visited = true;
		// Version 35 holds no lastSeenLayoutHash, so the field keeps what it had.
		if (version >= 36) values(map, "lastSeenLayoutHash");
	}
	
	private void monster(Object monster) throws Exception {
		values(monster, "typeId");
		// The eight combat values are present only for a monster flagged alteredBeast.
		if (flag(monster, "alteredBeast")) {
			values(monster, "attackCost", "attackChance", "criticalSkill", "criticalMultiplier",
					"damageMax", "damageMin", "blockChance", "damageResistance");
		}
		values(monster, "apMax", "apCurrent", "hpMax", "hpCurrent", "posX", "posY");
		list(monster, "actorConditions", "conditionId", "magnitude", "duration");
		values(monster, "moveCost", "forceAgressive");
		if (flag(monster, "hasShopItems")) list(monster, "items", "itemId", "quantity");
	}
	
	private void player(Object player) throws Exception {
		values(player, "baseIconId", "baseMaxAP", "baseMaxHP", "name", "moveCost",
				"baseAttackCost", "baseAttackChance", "baseCriticalSkill", "baseCriticalMultiplier",
				"baseDamageMax", "baseDamageMin", "baseBlockChance", "baseDamageResistance", "baseMoveCost",
				"apMax", "apCurrent", "hpMax", "hpCurrent", "posX", "posY");
		list(player, "actorConditions", "conditionId", "magnitude", "duration");
		values(player, "lastPosX", "lastPosY", "nextPosX", "nextPosY", "level", "totalExperience");
		list(player, "items", "itemId", "quantity");
		values(player, "gold");
		// Equip and quick slots share one layout: a count, then for each slot a used flag and,
		// only if it is set, its itemId.
		for (String slots : new String[] {"equipSlots", "quickSlots"}) {
			for (int i = 0, n = count(player, slots); i < n; i++) {
				Object slot = element(player, slots, i);
				if (flag(slot, "used")) values(slot, "itemId");
			}
		}
		values(player, "baseUseItemCost", "baseReequipCost");
		list(player, "skills", "skillId", "skillLevel");
		values(player, "spawnMap", "spawnPlace");
		for (int i = 0, n = count(player, "quests"); i < n; i++) {
			Object quest = element(player, "quests", i);
			values(quest, "questId");
			list(quest, "questSteps");
		}
		values(player, "availableSkillPoints");
		list(player, "alignments", "alignmentId", "value");
	}
}
