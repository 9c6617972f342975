package app.callflow;

import android.content.Context;

import com.pririra.util.PririRaLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads and caches local server configuration entries. */
public class ConfigTable {
    private static final String KEY_NAME = StringDecoder.decode("");
    private static final String KEY_VALUE = StringDecoder.decode("");
    private static final String KEY_TYPE = StringDecoder.decode("");
    private static final String KEY_ICON = StringDecoder.decode("");
    private static final String KEY_EXTRA = StringDecoder.decode("");
    private JSONArray entries = null;

    private String[] names = null;
    private String[] values = null;
    private String[] types = null;
    private String[] icons = null;
    private Context context;

    /** Returns the shared configuration table instance. */
    public static ConfigTable getInstance() {
        return IoHolder.getInstance();
    }

    /** Loads the supplied configuration payload. */
    public void load(Context context, String jsonArray) {
        if (jsonArray == null || context == null) {
            return;
        }

        this.context = context;

        try {
            entries = new JSONArray(jsonArray);
            parseEntries();
        } catch (Exception e) {
            entries = null;
        }
    }

    /** Returns the icon value for the selected configuration entry. */
    public String getIcon(ConfigKey configkey) {
        if (names == null || names.length == 0) {
            return null;
        }

        int index = indexOfKey(configkey);

        if (index < 0) {
            return null;
        } else {
            return (icons == null)? null : icons[index];
        }
    }

    /** Returns the configured value for the selected configuration entry. */
    public String getValue(ConfigKey configkey) {
        if (names == null || names.length == 0) {
            return null;
        }

        int index = indexOfKey(configkey);

        if (index < 0) {
            return null;
        } else {
            return values[index];
        }
    }

    /** Returns the configuration type with fallback defaults for known keys. */
    public String getType(ConfigKey configkey) {
        if (names == null || names.length == 0) {
            return null;
        }

        int index = indexOfKey(configkey);

        if (index < 0) {
            return (configkey.equals(ConfigKey.FALLBACK))? StringDecoder.decode("") : null;
        } else {
            String type = types[index];

            if (StringUtil.isEmpty(type)) {
                switch (configkey) {
                    case PRIMARY_VARIANT:
                    case PRIMARY:
                        return StringDecoder.decode("");

                    case SECONDARY:
                        return StringDecoder.decode("");

                    case EXTENDED:
                    case EXTENDED_VARIANT:
                        return StringDecoder.decode("");

                    case OPTIONAL:
                        return StringDecoder.decode("");

                    case UNMAPPED:
                        return StringDecoder.decode("");

                    case FALLBACK:
                        return  StringDecoder.decode("");
                    default:
                        return "";
                }
            } else {
                return type;
            }
        }
    }

    private String keyFor(ConfigKey key) {
        if (key == ConfigKey.PRIMARY) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.SECONDARY) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.PLAIN) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.EXTENDED) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.EXTENDED_VARIANT) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.PRIMARY_VARIANT) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.PLAIN_VARIANT) {
            return StringDecoder.decode("");
        }else if (key == ConfigKey.OPTIONAL) {
            return StringDecoder.decode("");
        } else if (key == ConfigKey.FALLBACK) {
            return StringDecoder.decode("");
        } else {
            return StringDecoder.decode("");
        }
    }

    private int indexOfKey(ConfigKey configKey) {
        if (names == null || names.length == 0) {
            return -1;
        }

        String key = keyFor(configKey);
        int index = Arrays.asList(names).indexOf(key);

        return (index < 0) ? defaultIndex()
                : index;
    }

    private int defaultIndex() {
        return Arrays.asList(names)
                .indexOf(StringDecoder.decode(""));
    }

    public String getValueAt(int index) {
        if (names == null || names.length == 0) {
            return null;
        }

        return (values == null) ? null : values[index];
    }

    private String readString(
            JSONObject json,
            String key
    ) {
        if (json == null || context == null) {
            return null;
        }

        if (!json.has(key)) {
            return null;
        }

        try {
            return json.getString(key);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    private void parseEntries() {
        if (entries == null || context == null) {
            return;
        }

        int rowCount =
                entries.length();

        names = new String[rowCount];
        values = new String[rowCount];
        types = new String[rowCount];
        icons = new String[rowCount];

        for (int i = 0; i < rowCount; i++) {
            try {
                JSONObject row =
                        entries.getJSONObject(i);

                names[i] =
                        readString(row, StringDecoder.decode(""));

                values[i] =
                        readString(row, StringDecoder.decode(""));

                types[i] =
                        readString(row, StringDecoder.decode(""));

                icons[i] =
                        readString(row, StringDecoder.decode(""));

            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }
    }
}
