/*
 * Stores objects in SQLite by reflection. table() builds a CREATE TABLE from the public instance
 * fields of a class, insert() writes each field as text, and select() rebuilds instances column by
 * column. Counts, deletes and updates go through existing(), which never creates a table, so on a
 * table never written to they do nothing or return 0. The tables set records which names are known
 * to exist, and db() clears it whenever it opens the file again. getDBHelper(Context) must run
 * before any other call, because db() reads context.
 */
package com.cyvarel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's SQLite database, one shared instance. Objects are stored by their public fields: a
 * table is made from the fields of the class stored in it the first time it is needed, since the
 * "listitem" + type tables can't be listed in advance.
 */
public class DBHelper {
	private static final String NAME = "cyvarel.db";
	/** A favourite is kept once, and each picture once per article. */
	private static final Map<String, String> UNIQUE = new HashMap<String, String>();
	static {
		// Keys are table names, and each value goes word for word inside UNIQUE(...). It only has
		// effect in CREATE TABLE, so a table that already exists keeps the constraint it was made
		// with.
		UNIQUE.put("listitemfa", "pid");
		UNIQUE.put("picitem", "pid, src");
	}
	/**
	 * getDBHelper() with no argument returns null until getDBHelper(Context) has run once.
	 */
	private static DBHelper helper;
	private Context context;
	private SQLiteDatabase db;
	/** The tables of db made or found already, so that each is looked for once. */
	private final Set<String> tables = new HashSet<String>();

	/** Only keeps the context: an activity's field initializer calls this before it is attached. */
	public static synchronized DBHelper getDBHelper(Context context) {
		if (helper == null) {
			helper = new DBHelper();
		}
		// Replaced on every call, so db() opens with the latest caller's context. If that context
		// puts the file at another path, db() reopens it.
		helper.context = context;
		return helper;
	}

	public static DBHelper getDBHelper() {
		return helper;
	}

	/** The database of the latest context, opened when first used. */
	private synchronized SQLiteDatabase db() {
		String path = context.getDatabasePath(NAME).getPath();
		// Reopens when nothing is open yet, when the handle was closed, or when the latest context
		// gives another path. tables is cleared because what it recorded belongs to the old file.
		if (db == null || !db.isOpen() || !db.getPath().equals(path)) {
			db = context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
			tables.clear();
		}
		return db;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> fs = new ArrayList<Field>();
		for (Field f : c.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				fs.add(f);
			}
		}
		return fs;
	}

	private static boolean isInteger(Field f) {
		// Only int and Integer fields get INTEGER columns; every other type, long included, gets
		// TEXT.
		return f.getType() == Integer.class || f.getType() == int.class;
	}

	private synchronized SQLiteDatabase table(String table, Class<?> c) {
		SQLiteDatabase d = db();
		if (tables.contains(table)) {
			return d;
		}
		// Example: a class with public fields pid (Integer) and title (String), stored in
		// "listitemfa", gives CREATE TABLE IF NOT EXISTS listitemfa (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, pid INTEGER, title TEXT, UNIQUE(pid)).
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(c)) {
			sql.append(", ").append(f.getName()).append(isInteger(f) ? " INTEGER" : " TEXT");
		}
		if (UNIQUE.containsKey(table)) {
			sql.append(", UNIQUE(").append(UNIQUE.get(table)).append(")");
		}
		d.execSQL(sql.append(")").toString());
		// Recorded only after execSQL succeeds, so a create that failed is tried again on the next
		// call.
		tables.add(table);
		return d;
	}

	/** The database when the table exists, else null: nothing was stored there yet. */
	private synchronized SQLiteDatabase existing(String table) {
		SQLiteDatabase d = db();
		// Asks sqlite_master at most until the table is found. A miss is not recorded, so a table
		// that a later insert creates is found then.
		if (!tables.contains(table) && DatabaseUtils.queryNumEntries(d, "sqlite_master",
				"type='table' AND name=?", new String[] { table }) > 0) {
			tables.add(table);
		}
		return tables.contains(table) ? d : null;
	}

	/** Throws when the row can't be stored, e.g. a favourite kept already. */
	public void insert(Object o, String table) throws Exception {
		ContentValues cv = new ContentValues();
		for (Field f : fields(o.getClass())) {
			Object v = f.get(o);
			if (v == null) {
				cv.putNull(f.getName());
			} else {
				// Every non-null value is stored as its toString text. SQLite's INTEGER affinity
				// turns text such as "12" back into a number in an INTEGER column.
				cv.put(f.getName(), v.toString());
			}
		}
		// table() makes the table from o's own class if it is missing, so the first insert into a
		// table decides its columns. A clash with a UNIQUE constraint makes insertOrThrow throw.
		table(table, o.getClass()).insertOrThrow(table, null, cv);
	}

	/** The rows of page (length rows a page) that match where, or all rows when where is null. */
	public ArrayList select(String table, Class c, String where, int page, int length) throws Exception {
		// Rows come in _id order, which is insertion order, limited SQLite's "offset,count" way.
		// For example page 2 with length 5 gives "10,5", rows 11 to 15. where goes into the SQL
		// with no arguments, so any text value in it must already be quoted.
		Cursor cur = table(table, c).query(table, null, where, null, null, null, "_id",
				page * length + "," + length);
		ArrayList list = new ArrayList();
		List<Field> fs = fields(c);
		try {
			while (cur.moveToNext()) {
				Object o = c.newInstance();
				for (Field f : fs) {
					// Every field of c needs a column, and the table is only built from c when it
					// didn't exist yet.
					int i = cur.getColumnIndex(f.getName());
					if (cur.isNull(i)) {
						f.set(o, null);
					} else {
						// Integer fields are read with getInt and all others as the column's text,
						// so a number in a TEXT column comes back as its digits.
						f.set(o, isInteger(f) ? (Object) cur.getInt(i) : cur.getString(i));
					}
				}
				list.add(o);
			}
		} finally {
			cur.close();
		}
		return list;
	}

	public Object select_Obj(String table, Class c, String where) throws Exception {
		// Page 0 with length 1, that is "LIMIT 0,1": the matching row with the lowest _id.
		ArrayList list = select(table, c, where, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public Object select_Obj_1(String table, Class c, String where) throws Exception {
		return select_Obj(table, c, where);
	}

	public long counts(String table, String where) {
		SQLiteDatabase d = existing(table);
		// where is raw SQL here as well, and null counts every row.
		return d == null ? 0 : DatabaseUtils.queryNumEntries(d, table, where);
	}

	public void delete_list(String table, String where, String[] args) {
		delete_fav(table, where, args);
	}

	public void delete_fav(String table, String where, String[] args) {
		SQLiteDatabase d = existing(table);
		if (d != null) {
			// args fill the ? marks of where, and a null where deletes every row of the table.
			d.delete(table, where, args);
		}
	}

	/** Sets column to value in the rows of the article pid. */
	public void updateac(String table, String pid, String column, String value) {
		SQLiteDatabase d = existing(table);
		if (d != null) {
			ContentValues cv = new ContentValues();
			cv.put(column, value);
			// pid is bound as an argument, so it needs no quoting; column is used as a column name
			// as given.
			d.update(table, cv, "pid=?", new String[] { pid });
		}
	}

	/** Marks the cached article of that url as read. */
	public void update_cache(String table, String url) {
		SQLiteDatabase d = existing(table);
		if (d != null) {
			ContentValues cv = new ContentValues();
			// Goes in as the integer 1, and every row with that url is marked, not only the first.
			cv.put("read", 1);
			d.update(table, cv, "url=?", new String[] { url });
		}
	}
}
