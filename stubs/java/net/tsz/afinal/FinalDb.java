// Stand-in for afinal's FinalDb: a small ORM over android.database.sqlite. One table per bean class
// (created on first use), a column per non-static, non-transient field of a simple type; the int
// (or long) field "_id", or else "id", is the auto-increment key, filled back into the object on save.
// Where strings are used in the SQL as given.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	public static FinalDb create(Context context) {
		return create(context, false);
	}

	/** debug logs every statement. All instances of an app share its one database file. */
	public static FinalDb create(Context context, boolean debug) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		synchronized (OPEN) {
			SQLiteDatabase db = OPEN.get(path);
			if (db == null || !db.isOpen()) {
				db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				OPEN.put(path, db);
			}
			return new FinalDb(db, debug);
		}
	}

	public void save(Object entity) {
		Class<?> type = entity.getClass();
		Field key = table(type);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(type)) {
				if (key != null && f.getName().equals(key.getName()))
					continue;
				Object v = f.get(entity);
				if (v == null)
					values.putNull(f.getName());
				else if (v instanceof Boolean)
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				else if (v instanceof String)
					values.put(f.getName(), (String) v);
				else if (v instanceof Double || v instanceof Float)
					values.put(f.getName(), ((Number) v).doubleValue());
				else
					values.put(f.getName(), ((Number) v).longValue());
			}
			log("INSERT INTO " + tableName(type) + " " + values);
			long row = db.insertOrThrow(tableName(type), null, values);
			// afinal's save leaves the id field as it was (its saveBindId fills it in); this save
			// writes the new row id back whenever a key field exists.
			if (key != null)
				key.set(entity, key.getType() == long.class || key.getType() == Long.class
						? (Object) row : (Object) (int) row);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) {
		return query(type, null);
	}

	public <T> List<T> findAllByWhere(Class<T> type, String where) {
		return query(type, where);
	}

	/** A null where deletes every row. */
	public void deleteByWhere(Class<?> type, String where) {
		table(type);
		String sql = "DELETE FROM " + tableName(type) + (where == null ? "" : " WHERE " + where);
		log(sql);
		db.execSQL(sql);
	}

	public void deleteById(Class<?> type, Object id) {
		Field key = table(type);
		String sql = "DELETE FROM " + tableName(type) + " WHERE \"" + key.getName() + "\"=?";
		log(sql + " [" + id + "]");
		db.execSQL(sql, new Object[] { id });
	}

	private <T> List<T> query(Class<T> type, String where) {
		table(type);
		String sql = "SELECT * FROM " + tableName(type) + (where == null ? "" : " WHERE " + where);
		log(sql);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = columns(type);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		return c.getInt(i) != 0; // boolean
	}

	/** Creates the table of type if this instance has not yet; returns its key field (or null). */
	private synchronized Field table(Class<?> type) {
		Field key = key(type);
		if (checked.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS "
					+ tableName(type) + " (");
			boolean first = true;
			for (Field f : columns(type)) {
				if (!first)
					sql.append(", ");
				first = false;
				boolean isKey = key != null && f.getName().equals(key.getName());
				sql.append('"').append(f.getName()).append("\" ")
						.append(isKey ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
			}
			sql.append(')');
			log(sql.toString());
			db.execSQL(sql.toString());
		}
		return key;
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static Field key(Class<?> type) {
		Field id = null;
		for (Field f : columns(type)) {
			Class<?> t = f.getType();
			if (t != int.class && t != Integer.class && t != long.class && t != Long.class)
				continue;
			if (f.getName().equals("_id"))
				return f;
			if (f.getName().equals("id"))
				id = f;
		}
		// Null when the class has neither field; afinal then throws a DbException for the class,
		// while here only deleteById needs a key.
		return id;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		return "INTEGER";
	}

	private static final Set<Class<?>> SIMPLE = new HashSet<Class<?>>();
	static {
		Class<?>[] types = { int.class, Integer.class, long.class, Long.class, double.class,
				Double.class, float.class, Float.class, boolean.class, Boolean.class,
				String.class };
		for (Class<?> t : types)
			SIMPLE.add(t);
	}

	/** The persisted fields of type and its superclasses. */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only the Java transient modifier drops a field here; afinal's own @Transient,
				// @Id, @Property and @Table annotations are not read.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| !SIMPLE.contains(f.getType()))
					continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private void log(String sql) {
		if (debug)
			Log.d("FinalDb", sql);
	}
}
