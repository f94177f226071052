/*
 * Holds an in-memory tree of public, mutable fields for one saved game. Maps contain spawn areas,
 * spawn areas contain monsters, and the player has its own nested records such as items, quests,
 * skills and slots. Every nested type is a non-static inner class, so creating one needs an
 * enclosing instance: save.new Map(), map.new SpawnArea(), area.new Monster(). Each collection
 * sits beside an int count field. Nothing in the class keeps a count equal to its list's size, so
 * code that edits one must update the other.
 */
package com.dornetec.rpg.andorstrainer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields start at zero, false or empty strings rather than null. player is the only object field
 * left null.
 */
public class SavedGame {
	
	public int applicationVersion = 0;
	public String playerName = "";
	public String displayInfo = "";
	
	/**
	 * Inside SavedGame, the name Map means this nested class and not java.util.Map, which is not
	 * imported here.
	 */
	public class Map {
		public String name = "";
		public boolean shouldBeSaved = false;
		
		public class SpawnArea {
			public boolean isSpawning = false;
			
			public class Monster {
				public String typeId = "";
				public boolean alteredBeast = false;
				public int attackCost = 0;
				public int attackChance = 0;
				public int criticalSkill = 0;
				public float criticalMultiplier = 0;
				public int damageMax = 0;
				public int damageMin = 0;
				public int blockChance = 0;
				public int damageResistance = 0;
				public int apMax = 0;
				public int apCurrent = 0;
				public int hpMax = 0;
				public int hpCurrent = 0;
				public int posX = 0;
				public int posY = 0;
				
				public class ActorCondition {
					public String conditionId = "";
					public int magnitude = 0;
					public int duration = 0;
				}
				/**
				 * This count and the list below are independent fields, so adding or removing a
				 * condition does not change the count.
				 */
				public int actorConditionsCount = 0;
				public List<ActorCondition> actorConditions = new ArrayList<ActorCondition>();
				
				public int moveCost = 0;
				public boolean forceAgressive = false;
				public boolean hasShopItems = false;
				
				/**
				 * Monster.Item, LootBag.Item and Player.Item are three distinct types with the
				 * same fields, so an instance of one cannot be stored in another's list.
				 */
				public class Item {
					public String itemId = "";
					public int quantity = 0;
				}
				public int itemsCount = 0;
				public List<Item> items = new ArrayList<Item>();
			}
			
			public int monstersCount = 0;
			public List<Monster> monsters = new ArrayList<Monster>(); 
		}
		public int spawnAreasCount = 0;
		/**
		 * Each spawn area must be created from the Map instance it belongs to, for example map.new
		 * SpawnArea().
		 */
		public List<SpawnArea> spawnAreas = new ArrayList<SpawnArea>(); 
		
		public int activeObjectGroupsCount = 0;
		public List<String> activeObjectGroups = new ArrayList<String>(); 
		
		public class LootBag {
			public int exp = 0;
			public int gold = 0;
			
			public class Item {
				public String itemId = "";
				public int quantity = 0;
			}
			public int itemsCount = 0;
			public List<Item> items = new ArrayList<Item>(); 
			
			public int posX = 0;
			public int posY = 0;
			
			public boolean isVisible = false;
		}
		public int lootBagsCount = 0;
		public List<LootBag> lootBags = new ArrayList<LootBag>(); 
		
		public boolean hasColorFilter = false;
		public String colorFilter = "";
		
		/**
		 * This value is held as a long, unlike the int fields around it.
		 */
		public long lastVisitedTime = 0;
		
		public boolean visited = false;
		public String lastSeenLayoutHash = "";
	}
	public int mapsExportedCount = 0;
	public List<Map> mapsExported = new ArrayList<Map>(); 
	
	
	public class Player {
		public int baseIconId = 0;
		public int baseMaxAP = 0;
		public int baseMaxHP = 0;
		public String name = "";
		public int moveCost = 0;
		public int baseAttackCost = 0;
		public int baseAttackChance = 0;
		public int baseCriticalSkill = 0;
		public float baseCriticalMultiplier = 0;
		public int baseDamageMax = 0;
		public int baseDamageMin = 0;
		public int baseBlockChance = 0;
		public int baseDamageResistance = 0;
		public int baseMoveCost = 0;
		public int apMax = 0;
		public int apCurrent = 0;
		public int hpMax = 0;
		public int hpCurrent = 0;
		public int posX = 0;
		public int posY = 0;
		
		public class ActorCondition {
			public String conditionId = "";
			public int magnitude = 0;
			public int duration = 0;
		}
		public int actorConditionsCount = 0;
		public List<ActorCondition> actorConditions = new ArrayList<ActorCondition>();
		
		public int lastPosX = 0;
		public int lastPosY = 0;
		public int nextPosX = 0;
		public int nextPosY = 0;
		public int level = 0;
		public int totalExperience = 0;
		
		public class Item {
			public String itemId = "";
			public int quantity = 0;
		}
		public int itemsCount = 0;
		public List<Item> items = new ArrayList<Item>(); 
		
		public int gold = 0;
		
		public class EquipSlot {
			public boolean used = false;
			public String itemId = "";
		}
		public int equipSlotsCount = 0;
		public List<EquipSlot> equipSlots = new ArrayList<EquipSlot>(); 
		
		public class QuickSlot {
			public boolean used = false;
			public String itemId = "";
		}
		public int quickSlotsCount = 0;
		public List<QuickSlot> quickSlots = new ArrayList<QuickSlot>(); 
		
		public int baseUseItemCost = 0;
		public int baseReequipCost = 0;
		
		public class Skill {
			public int skillId = 0;
			public int skillLevel = 0;
		}
		public int skillsCount = 0;
		public List<Skill> skills = new ArrayList<Skill>(); 
		
		public String spawnMap = "";
		public String spawnPlace = "";
		
		public class Quest {
			public String questId = "";
			public int questStepsCount = 0;
			/**
			 * Quest steps are boxed Integers, so a step value is read by unboxing, and unboxing a
			 * null entry throws.
			 */
			public List<Integer> questSteps = new ArrayList<Integer>(); 
		}
		public int questsCount = 0;
		public List<Quest> quests = new ArrayList<Quest>(); 
		
		public int availableSkillPoints = 0;
		
		public class Alignment {
			public String alignmentId = "";
			public int value = 0;
		}
		public int alignmentsCount = 0;
		public List<Alignment> alignments = new ArrayList<Alignment>(); 
	}
	/**
	 * This field has no initializer, so player is null until code assigns save.new Player(). Every
	 * access to the player's fields needs it set first.
	 */
	public Player player;
	
	public String currentMapName = "";
	public boolean isMainActivityVisible = false;
	public boolean isInCombat = false;
	public boolean hasSelectedPosition = false;
	public int selectedPositionX = 0;
	public int selectedPositionY = 0;
	public String selectedTabHeroInfo = "";
	public int deathCount = 0;
	
	public class KilledMonster {
		public String monsterId = "";
		public int killCount = 0;
	}
	public int killedMonstersCount = 0;
	public List<KilledMonster> killedMonsters = new ArrayList<KilledMonster>(); 
	
	public class UsedItem {
		public String itemId = "";
		public int useCount = 0;
	}
	public int usedItemsCount = 0;
	public List<UsedItem> usedItems = new ArrayList<UsedItem>();
	
	/**
	 * Unlike its neighbours, spentGold has no explicit initializer, but as an int field it still
	 * defaults to 0.
	 */
	public int spentGold;
	public long worldTime = 0;
	
	public class Timer {
		public String timerId = "";
		/**
		 * Timer values are held as longs, as is worldTime above.
		 */
		public long value = 0;
	}
	public int timersCount = 0;
	public List<Timer> timers = new ArrayList<Timer>();
}
