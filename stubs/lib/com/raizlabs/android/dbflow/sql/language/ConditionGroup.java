// A small replacement for DBFlow's ConditionGroup: conditions on columns, each with its value as a bound argument.
package com.raizlabs.android.dbflow.sql.language;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionGroup {
    private final List<String> conditions = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    private ConditionGroup() {
    }

    public ConditionGroup(String condition, String... args) {
        conditions.add(condition);
        this.args.addAll(Arrays.asList(args));
    }

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    /**
     * Unlike DBFlow, whose and() adds one operator joined with AND, this copies the groups'
     * conditions and arguments, and getQuery's separator joins them.
     */
    public ConditionGroup and(ConditionGroup... groups) {
        for (ConditionGroup group : groups) {
            conditions.addAll(group.conditions);
            args.addAll(group.args);
        }
        return this;
    }

    public String getQuery(String separator) {
        return TextUtils.join(separator, conditions);
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
