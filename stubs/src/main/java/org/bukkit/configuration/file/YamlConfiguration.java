// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

/** YAML through SnakeYAML: block style, nested mappings become sections, keys are strings, comments kept. */
public class YamlConfiguration extends FileConfiguration {

    /** Exposes SnakeYAML's construction of single nodes (scalars, lists, maps inside lists). */
    private static final class NodeConstructor extends SafeConstructor {

        NodeConstructor(LoaderOptions options) {
            super(options);
        }

        Object build(Node node) {
            return constructObject(node);
        }
    }

    private final NodeConstructor constructor;
    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setProcessComments(true);
        dumper.setSplitLines(false);
        // Default LoaderOptions keep SnakeYAML's alias and code-point limits, and comments are
        // always read; Bukkit lifts those limits and follows options().parseComments().
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(true);
        constructor = new NodeConstructor(loader);
        yaml = new Yaml(constructor, new Representer(dumper), dumper, loader);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
            // a missing file is an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (BufferedReader in = new BufferedReader(reader)) {
            config.loadFromString(in.lines().collect(Collectors.joining("\n")));
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        // Missing defaults are copied into this configuration with set, so they remain as values
        // after saving; Bukkit writes them out through getValues without changing the sections.
        if (options().copyDefaults() && defaults != null) {
            for (String path : defaults.getKeys(true)) {
                Object value = defaults.get(path);
                if (!(value instanceof ConfigurationSection) && get(path, null) == null) {
                    set(path, value);
                }
            }
        }
        Node node = yaml.represent(toMap(this));
        addComments(node, "");
        StringWriter out = new StringWriter();
        if (options().header() != null) {
            for (String line : options().header().split("\n", -1)) {
                out.write(line.isEmpty() ? "#\n" : "# " + line + "\n");
            }
            out.write("\n");
        }
        if (!map.isEmpty()) {
            yaml.serialize(node, out);
        }
        return out.toString();
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            result.put(key, value instanceof ConfigurationSection child ? toMap(child) : value);
        }
        return result;
    }

    private void addComments(Node node, String prefix) {
        if (!(node instanceof MappingNode mapping)) {
            return;
        }
        for (NodeTuple tuple : mapping.getValue()) {
            String path = prefix + ((ScalarNode) tuple.getKeyNode()).getValue();
            List<CommentLine> lines = new ArrayList<>();
            for (String line : getComments(path)) {
                lines.add(line == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                        : new CommentLine(null, null, line.isEmpty() ? "" : " " + line, CommentType.BLOCK));
            }
            tuple.getKeyNode().setBlockComments(lines.isEmpty() ? null : lines);
            addComments(tuple.getValueNode(), path + ".");
        }
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        map.clear();
        comments.clear();
        options().header(null);
        Node node;
        try {
            node = yaml.compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (node == null) {
            return;
        }
        if (!(node instanceof MappingNode mapping)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        List<CommentLine> first = mapping.getValue().isEmpty() ? null
                : mapping.getValue().get(0).getKeyNode().getBlockComments();
        int blank = first == null ? -1 : first.stream().map(CommentLine::getCommentType).toList()
                .lastIndexOf(CommentType.BLANK_LINE);
        if (blank >= 0) {
            // comments cut off from the first key by a blank line are the file's header
            options().header(first.subList(0, blank).stream().map(YamlConfiguration::text)
                    .map(l -> l == null ? "" : l).collect(Collectors.joining("\n")));
            mapping.getValue().get(0).getKeyNode().setBlockComments(first.subList(blank + 1, first.size()));
        }
        load(mapping, "");
    }

    private static String text(CommentLine line) {
        String value = line.getValue();
        return line.getCommentType() == CommentType.BLANK_LINE ? null
                : value.startsWith(" ") ? value.substring(1) : value;
    }

    private void load(MappingNode mapping, String prefix) {
        for (NodeTuple tuple : mapping.getValue()) {
            Node keyNode = tuple.getKeyNode();
            // A scalar key keeps its raw text, so yes or 0x10 stay as written; Bukkit builds the
            // key node first, giving true or 16.
            String path = prefix + (keyNode instanceof ScalarNode scalar ? scalar.getValue() : constructor.build(keyNode));
            if (tuple.getValueNode() instanceof MappingNode child) {
                createSection(path);
                load(child, path + ".");
            } else {
                set(path, constructor.build(tuple.getValueNode()));
            }
            if (keyNode.getBlockComments() != null) {
                setComments(path, keyNode.getBlockComments().stream().map(YamlConfiguration::text).toList());
            }
        }
    }
}
