package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's configuration: values under dotted paths, in YAML through snakeyaml. A
 * missing value is read from the defaults; with copyDefaults on, save writes them too.
 */
public class FileConfiguration {
	
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;
	private boolean copyDefaults = false;
	
	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
	
	public Options options() {
		return new Options();
	}
	
	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}
	
	void load(Reader reader) {
		Map<String, Object> loaded = new Yaml().load(reader);
		if(loaded != null)
			values = loaded;
	}
	
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			new Yaml(options).dump(copyDefaults && defaults != null ? merge(defaults.values, values) : values, writer);
		} finally {
			writer.close();
		}
	}
	
	// A copy of the defaults with the values laid over them, section by section.
	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<String, Object>(defaults);
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			Object def = merged.get(entry.getKey());
			if(def instanceof Map && entry.getValue() instanceof Map)
				merged.put(entry.getKey(), merge((Map<String, Object>) def, (Map<String, Object>) entry.getValue()));
			else
				merged.put(entry.getKey(), entry.getValue());
		}
		return merged;
	}
	
	public Object get(String path) {
		Object value = values;
		for(String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		if(value == null && defaults != null)
			return defaults.get(path);
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}
	
	/**
	 * Counts a value found only in the defaults as set, unlike Bukkit, whose isSet returns false
	 * for such a value while copyDefaults is off.
	 */
	public boolean isSet(String path) {
		return get(path) != null;
	}
	
	public int getInt(String path) {
		return getInt(path, 0);
	}
	
	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}
	
	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}
	
	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}
	
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if(value instanceof List)
			for(Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}
}
