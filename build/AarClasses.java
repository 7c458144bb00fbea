/*
 * Turns a folder of Android library archives into inputs for a plain javac and aapt build. The
 * archives are handled in sorted order. The entries of each archive's embedded jars go into one
 * shared class folder. Only when a resource folder is given are its res files copied into a folder
 * of their own, with its manifest package and that folder's path collected and joined into one
 * arguments file at the end. Every write goes through copy and replaces existing files, so a class
 * found in two archives ends up as the later archive's copy.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unzips classes.jar (and libs/*.jar) of every *.aar in args[0] into the class folder args[1].
 * With args[2]: also unzips each AAR's res/ into args[2]/NAME/res and writes args[2]/aapt.args with
 * "--auto-add-overlay --extra-packages p1:p2 -S dir1 -S dir2" for aapt (R classes of the libraries).
 */
public class AarClasses {
    public static void main(String[] args) throws Exception {
        // Both roots are made absolute and normalized so that copy's startsWith test compares them
        // with equally normalized paths.
        Path aarDir = Paths.get(args[0]), out = Paths.get(args[1]).toAbsolutePath().normalize();
        // A null resOut turns off resource extraction and the arguments file.
        Path resOut = args.length > 2 ? Paths.get(args[2]).toAbsolutePath().normalize() : null;
        List<String> packages = new ArrayList<>(), resDirs = new ArrayList<>();
        List<Path> aarList = new ArrayList<>();
        // A missing aarDir leaves the list empty; with resOut set, the arguments file then holds
        // just "--auto-add-overlay".
        if (Files.isDirectory(aarDir)) {
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(aarDir, "*.aar")) {
                aars.forEach(aarList::add);
            }
        }
        // Sorting fixes the order of overwrites and of the package and -S lists from run to run.
        Collections.sort(aarList);
        for (Path aar : aarList) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                // Each jar's manifest is skipped so that the jars do not overwrite
                                // one another's copy in the shared folder.
                                if (c.isDirectory() || c.getName().equals("META-INF/MANIFEST.MF")) continue;
                                copy(jar, out, c.getName());
                            }
                        }
                    } else if (resOut != null && n.startsWith("res/") && !e.isDirectory()) {
                        // The entry name keeps its "res/" prefix, so files land under
                        // resOut/NAME/res.
                        copy(zip.getInputStream(e), resOut.resolve(name), n);
                    }
                }
                ZipEntry m = zip.getEntry("AndroidManifest.xml");
                if (resOut != null && m != null) {
                    String xml = new String(zip.getInputStream(m).readAllBytes(), "UTF-8");
                    Matcher pm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                    // Only the first package attribute counts, and a package already seen is not
                    // added twice.
                    if (pm.find() && !packages.contains(pm.group(1))) packages.add(pm.group(1));
                    Path res = resOut.resolve(name).resolve("res");
                    if (Files.isDirectory(res)) resDirs.add(res.toString());
                }
            }
        }
        if (resOut != null) {
            StringBuilder sb = new StringBuilder("--auto-add-overlay");
            // For packages a.b and c.d this appends " --extra-packages a.b:c.d".
            if (!packages.isEmpty()) sb.append(" --extra-packages ").append(String.join(":", packages));
            for (String d : resDirs) sb.append(" -S ").append(d);
            Files.createDirectories(resOut);
            Files.write(resOut.resolve("aapt.args"), sb.toString().getBytes("UTF-8"));
        }
    }

    static void copy(java.io.InputStream in, Path root, String entry) throws Exception {
        Path p = root.resolve(entry).normalize();
        // An entry whose normalized path leaves root, such as one starting with "../", is skipped
        // without copying.
        if (!p.startsWith(root)) return;
        Files.createDirectories(p.getParent());
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
    }
}
