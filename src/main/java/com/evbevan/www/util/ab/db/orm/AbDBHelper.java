package com.evbevan.www.util.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类：creates one table per class from @Table/@Column/@Id, and on a version change drops
 * and re-creates them all.
 */
public class AbDBHelper extends SQLiteOpenHelper {

	private Class<?>[] tables;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] tables) {
		super(context, name, factory, version);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : tables) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
			List<Field> fields = getColumnFields(clazz);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(getColumnName(f)).append(' ').append(getSqlType(f.getType()));
				if (f.isAnnotationPresent(Id.class)) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	/** @Table name, else the simple class name. */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The stored fields (those with @Column or @Id and a supported type), made accessible. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || getSqlType(f.getType()) == null) {
					continue;
				}
				if (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	public static String getColumnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null ? column.name() : f.getName();
	}

	/** The @Id field, or null. */
	public static Field getIdField(Class<?> clazz) {
		for (Field f : getColumnFields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	/** SQLite type for a field type, or null when the type is not stored. */
	static String getSqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return null;
	}
}
