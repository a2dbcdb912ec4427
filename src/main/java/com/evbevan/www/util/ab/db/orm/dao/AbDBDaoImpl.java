package com.evbevan.www.util.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbevan.www.util.ab.db.orm.AbDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据访问：maps the rows of T's table to T by reflection. Open the database with
 * startWritableDatabase/startReadableDatabase first, and closeDatabase afterwards.
 */
public class AbDBDaoImpl<T> {

	private AbDBHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> fields;
	private Field idField;
	private SQLiteDatabase db;
	private boolean transaction;

	public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = AbDBHelper.getTableName(clazz);
		this.fields = AbDBHelper.getColumnFields(clazz);
		this.idField = AbDBHelper.getIdField(clazz);
	}

	/**
	 * 打开可写数据库; with transaction true, the work up to closeDatabase is one transaction.
	 */
	public void startWritableDatabase(boolean transaction) {
		db = dbHelper.getWritableDatabase();
		this.transaction = transaction;
		if (transaction) {
			db.beginTransaction();
		}
	}

	public void startReadableDatabase() {
		db = dbHelper.getReadableDatabase();
		transaction = false;
	}

	/** Commits an open transaction, then closes the database. */
	public void closeDatabase() {
		if (db != null && db.isOpen()) {
			if (transaction) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
		}
		transaction = false;
		db = null;
	}

	/** 插入，主键自增 */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/**
	 * @param autoId true: the @Id column is left to auto-increment; false: the bean's @Id value is
	 *            stored. Returns the row id, or -1 when the row was not inserted.
	 */
	public long insert(T entity, boolean autoId) {
		long id = db.insert(tableName, null, toValues(entity, autoId));
		if (autoId && id != -1 && idField != null) {
			setField(entity, idField, id);
		}
		return id;
	}

	public long[] insertList(List<T> entityList) {
		return insertList(entityList, true);
	}

	public long[] insertList(List<T> entityList, boolean autoId) {
		long[] ids = new long[entityList.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = insert(entityList.get(i), autoId);
		}
		return ids;
	}

	/** 按主键修改；returns the number of rows changed. */
	public int update(T entity) {
		return db.update(tableName, toValues(entity, true), AbDBHelper.getColumnName(idField) + " = ?",
				new String[] { String.valueOf(getField(entity, idField)) });
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(tableName, whereClause, whereArgs);
	}

	public int deleteAll() {
		return db.delete(tableName, null, null);
	}

	public void execSql(String sql, Object[] selectionArgs) {
		if (selectionArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, selectionArgs);
		}
	}

	public List<T> queryList() {
		return queryList(null, null);
	}

	/**
	 * The where text goes into the statement as written, so it may carry ORDER BY / LIMIT too.
	 */
	public List<T> queryList(String where, String[] selectionArgs) {
		String sql = "SELECT * FROM " + tableName + (where == null ? "" : " WHERE " + where);
		return rawQuery(sql, selectionArgs, clazz);
	}

	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return toList(cursor, clazz);
	}

	/** 按主键查询, or null. */
	public T queryOne(int id) {
		List<T> list = queryList(AbDBHelper.getColumnName(idField) + " = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first column of the first row as an int (0 when there is no row). */
	public int queryCount(String sql, String[] selectionArgs) {
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public <E> List<E> rawQuery(String sql, String[] selectionArgs, Class<E> clazz) {
		return toList(db.rawQuery(sql, selectionArgs), clazz);
	}

	private ContentValues toValues(T entity, boolean withoutId) {
		ContentValues values = new ContentValues();
		for (Field f : fields) {
			if (withoutId && f == idField) {
				continue;
			}
			String name = AbDBHelper.getColumnName(f);
			Object v = getField(entity, f);
			if (v == null) {
				values.putNull(name);
			} else if (v instanceof Boolean) {
				values.put(name, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Integer || v instanceof Short) {
				values.put(name, ((Number) v).intValue());
			} else if (v instanceof Long) {
				values.put(name, (Long) v);
			} else if (v instanceof Number) {
				values.put(name, ((Number) v).doubleValue());
			} else {
				values.put(name, v.toString());
			}
		}
		return values;
	}

	private static <E> List<E> toList(Cursor cursor, Class<E> clazz) {
		List<E> list = new ArrayList<E>();
		List<Field> fields = AbDBHelper.getColumnFields(clazz);
		try {
			while (cursor.moveToNext()) {
				E e = clazz.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(AbDBHelper.getColumnName(f));
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					Object v;
					if (t == int.class || t == Integer.class) {
						v = cursor.getInt(i);
					} else if (t == long.class || t == Long.class) {
						v = cursor.getLong(i);
					} else if (t == short.class || t == Short.class) {
						v = cursor.getShort(i);
					} else if (t == boolean.class || t == Boolean.class) {
						v = cursor.getInt(i) != 0;
					} else if (t == double.class || t == Double.class) {
						v = cursor.getDouble(i);
					} else if (t == float.class || t == Float.class) {
						v = cursor.getFloat(i);
					} else {
						v = cursor.getString(i);
					}
					f.set(e, v);
				}
				list.add(e);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object getField(Object entity, Field f) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setField(Object entity, Field f, long id) {
		try {
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, (int) id);
			} else if (t == long.class || t == Long.class) {
				f.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
