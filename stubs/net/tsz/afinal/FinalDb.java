// Stand-in for afinal's FinalDb (ORM on Android's SQLite): one table per bean class, the int field "id" is the key.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private static FinalDb instance;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context) {
		if (instance == null || !instance.db.isOpen()) {
			instance = new FinalDb(context.getApplicationContext());
		}
		return instance;
	}

	public void save(Object bean) {
		// afinal's save leaves the bean's id unset (saveBindId sets it); this stub writes the new
		// row id into an int field named id.
		long rowId = db.insertOrThrow(table(bean.getClass()), null, values(bean));
		Field id = idField(bean.getClass());
		if (id != null) {
			try {
				id.setInt(bean, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void update(Object bean) {
		try {
			db.update(table(bean.getClass()), values(bean), "id=?",
					new String[] { String.valueOf(idField(bean.getClass()).getInt(bean)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), "id=?", new String[] { String.valueOf(id) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, null, null, null, null, null);
		try {
			Constructor<T> make = clazz.getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				T bean = make.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (c.isNull(i)) {
						continue;
					} else if (t == String.class) {
						f.set(bean, c.getString(i));
					} else if (t == int.class) {
						f.setInt(bean, c.getInt(i));
					} else if (t == long.class) {
						f.setLong(bean, c.getLong(i));
					} else if (t == boolean.class) {
						f.setBoolean(bean, c.getInt(i) != 0);
					} else if (t == double.class) {
						f.setDouble(bean, c.getDouble(i));
					} else {
						f.setFloat(bean, c.getFloat(i));
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** The table of the class, made on first use. */
	private synchronized String table(Class<?> clazz) {
		// afinal takes the name from a @Table annotation when present; this stub ignores it.
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String sep = "";
			for (Field f : fields(clazz)) {
				Class<?> t = f.getType();
				String type = t == String.class ? "TEXT"
						: (t == double.class || t == float.class) ? "REAL" : "INTEGER";
				sql.append(sep).append(f.getName()).append(' ').append(type);
				if (f.getName().equals("id") && t == int.class) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				int m = f.getModifiers();
				// afinal also maps wrapper types and java.util.Date and skips fields with its
				// @Transient annotation; this stub keeps only these types and skips the transient
				// modifier.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m)
						&& (t == String.class || t == int.class || t == long.class || t == boolean.class
								|| t == double.class || t == float.class)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id") && f.getType() == int.class) {
				return f;
			}
		}
		return null;
	}

	/** The bean's columns except its key, for binding as parameters. */
	private static ContentValues values(Object bean) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(bean.getClass())) {
				Object v = f.get(bean);
				if (f.getName().equals("id") && f.getType() == int.class) {
					continue;
				} else if (v == null) {
					cv.putNull(f.getName());
				} else if (v instanceof Boolean) {
					cv.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					cv.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}
}
