/*
 * Stand-in for the Samsung Health SDK's reader: reads the store's records of one data type, from
 * the given source devices, that pass the filter.
 */
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HealthDataResolver {
    public static class Filter {
        final String m_sql;
        final List<String> m_args;

        private Filter(String sql, List<String> args) {
            m_sql = sql;
            m_args = args;
        }

        public static Filter eq(String property, Object value) {
            return new Filter(property + " = ?", Collections.singletonList(String.valueOf(value)));
        }

        public static Filter greaterThanEquals(String property, Long value) {
            return new Filter(property + " >= ?", Collections.singletonList(String.valueOf(value)));
        }

        public static Filter lessThanEquals(String property, Long value) {
            return new Filter(property + " <= ?", Collections.singletonList(String.valueOf(value)));
        }

        public static Filter and(Filter first, Filter... others) {
            String sql = "(" + first.m_sql + ")";
            List<String> args = new ArrayList<String>(first.m_args);
            for (Filter f : others) {
                sql += " AND (" + f.m_sql + ")";
                args.addAll(f.m_args);
            }
            return new Filter(sql, args);
        }
    }

    public static class ReadRequest {
        final String m_dataType;
        final Filter m_filter;
        final List<String> m_devices;

        ReadRequest(Builder b) {
            m_dataType = b.m_dataType;
            m_filter = b.m_filter;
            m_devices = b.m_devices;
        }

        public static class Builder {
            private String m_dataType;
            private Filter m_filter;
            private List<String> m_devices;

            public Builder setDataType(String dataType) {
                m_dataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                m_filter = filter;
                return this;
            }

            public Builder setSourceDevices(List<String> devices) {
                m_devices = devices;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(this);
            }
        }
    }

    public static class ReadResult {
        private final Cursor m_cursor;

        ReadResult(Cursor cursor) {
            m_cursor = cursor;
        }

        public Cursor getResultCursor() {
            return m_cursor;
        }
    }

    private final HealthDataStore m_store;

    /**
     * The handler is ignored in this stub, and read queries at once on the calling thread; the
     * Samsung Health SDK uses the handler to deliver results through its result holder.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
        m_store = store;
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        // Only count, day_time and start_time come back here, whatever the data type, while the
        // Samsung Health reader returns the properties of the requested data type.
        String sql = "SELECT count, day_time, start_time FROM records WHERE data_type = ?";
        List<String> args = new ArrayList<String>();
        args.add(request.m_dataType);
        if (request.m_devices != null) {
            sql += " AND device_uuid IN (" + String.join(",", Collections.nCopies(request.m_devices.size(), "?")) + ")";
            args.addAll(request.m_devices);
        }
        if (request.m_filter != null) {
            sql += " AND (" + request.m_filter.m_sql + ")";
            args.addAll(request.m_filter.m_args);
        }
        Cursor c = m_store.m_db.rawQuery(sql + " ORDER BY start_time, day_time", args.toArray(new String[0]));
        return new HealthResultHolder<ReadResult>(new ReadResult(c));
    }
}
