// A small replacement for DBFlow's FlowManager: loads the app's DatabaseHolder, the class AppDatabase in the application's package.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {
    static Context context;
    private static DatabaseHolder holder;

    public static void init(FlowConfig config) {
        context = config.context;
        try {
            // Loads AppDatabase from the context class's package, so com.a.App gives
            // com.a.AppDatabase, where DBFlow loads GeneratedDatabaseHolder.
            holder = (DatabaseHolder) Class.forName(context.getClass().getName().replaceFirst("[^.]+$", "AppDatabase")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TypeConverter getTypeConverterForClass(Class<?> type) {
        return holder.getTypeConverterForClass(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) holder.modelAdapters.get(table);
    }
}
