/*
 * Checks SavedGameIO against itself and against hand-built bytes. One test fills a whole save
 * through reflection, writes it, loads it back and compares every public value through a text
 * dump. It then shows that values behind unset flags leave the written bytes unchanged. Another
 * test writes the layout of each version from 35 to 43 by hand and checks the defaults that
 * loading fills in. A third checks that truncated or out-of-range files load as null.
 */
package com.dornetec.rpg.andorstrainer.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornetec.rpg.andorstrainer.model.SavedGame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavedGameIOTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared counter, so each filled value differs from every other and a value read into the
	 * wrong field shows up in the dump.
	 */
	private int next = 0;
	
	/** Adds one element to each list below part, gives each value its own, and sets each flag. */
	@SuppressWarnings("unchecked")
	private void fill(Object part) throws Exception {
		for (Field f : part.getClass().getFields()) {
			Class<?> type = f.getType();
			if (type == int.class) f.setInt(part, ++next);
			else if (type == long.class) f.setLong(part, ++next + 5000000000L);
			else if (type == float.class) f.setFloat(part, ++next + 0.5f);
			else if (type == boolean.class) f.setBoolean(part, true);
			else if (type == String.class) f.set(part, "s" + ++next);
			else if (type == List.class) {
				Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				// Parts are inner-class instances built through a constructor that takes the
				// enclosing part, the same way SavedGameIO.element creates them when loading.
				Object element = e == String.class ? "s" + ++next : e == Integer.class ? Integer.valueOf(++next) : e.getConstructor(part.getClass()).newInstance(part);
				((List<Object>) f.get(part)).add(element);
				if (!(element instanceof String || element instanceof Integer)) fill(element);
			} else {
				f.set(part, type.getConstructor(part.getClass()).newInstance(part));
				fill(f.get(part));
			}
		}
	}
	
	/** Every public value below part, by name. */
	private static String dump(Object part) throws Exception {
		if (part instanceof List) {
			String s = "[";
			for (Object o : (List<?>) part) s += dump(o) + ",";
			return s + "]";
		}
		// Null and java.* values, such as Strings and boxed numbers, end the recursion as plain
		// text.
		if (part == null || part.getClass().getName().startsWith("java.")) return String.valueOf(part);
		String s = "{";
		for (Field f : part.getClass().getFields()) s += f.getName() + "=" + dump(f.get(part)) + " ";
		return s + "}";
	}
	
	@Test
	public void writtenSaveLoadsWithEveryValue() throws Exception {
		SavedGame save = new SavedGame();
		fill(save);
		SavedGame.Player player = save.player;
		SavedGame.Map.SpawnArea area = save.mapsExported.get(0).spawnAreas.get(0);
		// Parts whose flag is off, with the values that it guards left as they start.
		SavedGame.Map unsaved = save.new Map();
		unsaved.name = "unsaved";
		unsaved.lastSeenLayoutHash = "hash";
		save.mapsExported.add(unsaved);
		SavedGame.Map.SpawnArea.Monster plain = area.new Monster();
		plain.hpMax = 7;
		area.monsters.add(plain);
		SavedGame.Player.EquipSlot unused = player.new EquipSlot();
		player.equipSlots.add(unused);
		
		File f = folder.newFile();
		assertEquals(true, SavedGameIO.saveFile(save, f));
		SavedGame loaded = SavedGameIO.loadFile(f);
		assertEquals(43, loaded.applicationVersion);
		// dump(save) is taken after saving, when the walk has stored each list size in its count
		// field and 43 in applicationVersion over the numbers fill gave them, so both sides can
		// agree.
		assertEquals(dump(save), dump(loaded));
		
		// What an unset flag guards is not written.
		unused.itemId = "x";
		plain.attackCost = 5;
		plain.items.add(plain.new Item());
		unsaved.lootBags.add(unsaved.new LootBag());
		File g = folder.newFile();
		SavedGameIO.saveFile(save, g);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(g.toPath()));
	}
	
	/** A save of the given version's layout: one map with one spawn area, and little else. */
	private static byte[] oldSave(int version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(version);
		// Four zero bytes, read as playerName and displayInfo.
		out.write(new byte[4]);
		out.writeInt(1);
		out.writeUTF("town");
		if (version >= 37) out.writeBoolean(true);
		out.writeInt(1);
		if (version >= 41) out.writeBoolean(false);
		out.writeInt(0);
		if (version >= 43) out.writeInt(0);
		out.writeInt(0);
		if (version < 37) out.writeBoolean(true);
		if (version >= 43) out.writeBoolean(false);
		out.writeLong(77);
		// Version 35 keeps one more int after lastVisitedTime when the map is visited, and visited
		// was written true above; map reads it and drops it.
		if (version == 35) out.writeInt(-1);
		if (version >= 41) out.writeBoolean(false);
		if (version >= 36) out.writeUTF("hash");
		// The player and what follows up to spentGold: zeros, empty strings and unset flags.
		out.write(new byte[4 * 20 + 2 + 4 * 13 + 2 * 2 + 4 * 3 + 2 + 3 + 2 + 4 * 3]);
		out.writeInt(9);
		if (version >= 40) {
			out.writeLong(5);
			out.writeInt(0);
		}
		return bytes.toByteArray();
	}
	
	private SavedGame load(byte[] data) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), data);
		return SavedGameIO.loadFile(f);
	}
	
	@Test
	public void olderVersionsLoadWithTheDefaults() throws Exception {
		// At 38, for example, shouldBeSaved is read, isSpawning defaults to true, visited is set
		// to true without being read, and the hash is read.
		for (int version = 35; version <= 43; version++) {
			SavedGame save = load(oldSave(version));
			SavedGame.Map map = save.mapsExported.get(0);
			assertEquals(version, save.applicationVersion);
			assertEquals(version < 41, map.spawnAreas.get(0).isSpawning);
			assertEquals(version < 41, map.visited);
			assertEquals(version < 36 ? "" : "hash", map.lastSeenLayoutHash);
			assertEquals(9, save.spentGold);
			assertEquals(version < 40 ? 0 : 5, save.worldTime);
		}
	}
	
	@Test
	public void unreadableFilesGiveNull() throws Exception {
		byte[] data = oldSave(42);
		// With the last byte missing, reading runs past the end, so loadFile returns null.
		assertNull(load(Arrays.copyOf(data, data.length - 1)));
		// 34 and 44 lie just outside the accepted range, which ends at the 43 the first test
		// found.
		assertNull(load(oldSave(34)));
		assertNull(load(oldSave(44)));
	}
}
