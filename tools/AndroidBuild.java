/*
 * Runs one of two build commands chosen by the first argument. "unpack" goes through each .aar in
 * a directory and extracts the .class entries of the classes.jar inside it into an output tree.
 * Any other first argument runs writePublic. writePublic parses two R.java files with ids() and
 * writes a public.xml that gives each resource name found in the first file the id that the second
 * file assigns to it. It fails if any of those names is missing from the second file.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build steps that Maven has no plugin for, run as single-file Java from pom.xml.
 *   unpack AAR_DIR OUT_DIR         copies the classes of each AAR's classes.jar into OUT_DIR
 *   public AAPT_R PROJECT_R OUT    writes public.xml: each resource that aapt found keeps the id
 *                                  that the committed R.java gives it; a name R.java lacks fails
 */
public class AndroidBuild {
    public static void main(String[] a) throws IOException {
        // Any first argument other than "unpack" selects writePublic, which then needs three paths
        // after it.
        if (a[0].equals("unpack")) unpack(Paths.get(a[1]), Paths.get(a[2]));
        else writePublic(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
    }

    static void unpack(Path aars, Path out) throws IOException {
        // A missing AAR directory is not an error; nothing is copied.
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : ds) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry jar = zip.getEntry("classes.jar");
                    if (jar == null) continue;
                    // classes.jar is nested inside the AAR, so it is read as a stream from the
                    // outer archive instead of being opened as a ZipFile.
                    ZipInputStream in = new ZipInputStream(zip.getInputStream(jar));
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path target = out.resolve(e.getName());
                        Files.createDirectories(target.getParent());
                        // Copying from the stream reads only the current entry's bytes, and a
                        // class with the same path from a later AAR overwrites the earlier one.
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** type -> (name -> id) of an R.java. */
    static Map<String, Map<String, String>> ids(Path r) throws IOException {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("class (\\w+)");
        Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (String line : Files.readAllLines(r)) {
            Matcher c = cls.matcher(line);
            // A class line containing " R " is the outer R class, so type only ever holds nested
            // class names such as drawable or id.
            if (c.find() && !line.contains(" R ")) type = c.group(1);
            Matcher f = field.matcher(line);
            // Fields before the first nested class and all styleable fields are left out, so they
            // never reach public.xml.
            if (type != null && !type.equals("styleable") && f.find())
                map.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
        }
        return map;
    }

    static void writePublic(Path aaptR, Path projectR, Path out) throws IOException {
        Map<String, Map<String, String>> found = ids(aaptR), given = ids(projectR);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> unknown = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> t : found.entrySet()) {
            for (String name : t.getValue().keySet()) {
                String id = given.getOrDefault(t.getKey(), Map.of()).get(name);
                if (id == null) { unknown.add(t.getKey() + "/" + name); continue; }
                // Decimal ids become eight-digit hex, for example 2131230720 becomes 0x7f080000.
                if (!id.startsWith("0x")) id = String.format("0x%08x", Long.parseLong(id));
                // For the id type, an item declaration is written just before its public entry.
                if (t.getKey().equals("id")) sb.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                sb.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        // Missing names are collected first, so the message lists every one, and no file is
        // written when any are missing.
        if (!unknown.isEmpty()) throw new IllegalStateException("resources that R.java does not name: " + unknown);
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("</resources>\n").toString());
    }
}
