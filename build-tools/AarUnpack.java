import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by Maven (exec-maven-plugin, phase initialize) as a single-file Java program:
 *   java build-tools/AarUnpack.java AAR_DIR MAIN_CLASSES TEST_CLASSES AAR_OUT
 * AAR_DIR holds SCOPE/ARTIFACT.aar as laid out by dependency:copy-dependencies
 * (includeTypes=aar, useSubDirectoryPerScope, stripVersion). For every AAR the classes of
 * classes.jar and libs/*.jar are exploded into MAIN_CLASSES (TEST_CLASSES for test-scoped AARs),
 * so javac, kotlinc and surefire see them; res/, AndroidManifest.xml and R.txt go to AAR_OUT/ARTIFACT/
 * for aapt (-S AAR_OUT/ARTIFACT/res --extra-packages ...).
 */
public class AarUnpack {
    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]);
        Path mainOut = Paths.get(args[1]);
        Path testOut = Paths.get(args[2]);
        Path aarOut = Paths.get(args[3]);
        // When the input directory is missing, nothing is unpacked and no count is printed; this
        // is not an error.
        if (!Files.isDirectory(in)) {
            return;
        }
        int count = 0;
        try (DirectoryStream<Path> scopes = Files.newDirectoryStream(in)) {
            for (Path scopeDir : scopes) {
                if (!Files.isDirectory(scopeDir)) {
                    continue;
                }
                // Only a scope folder named exactly "test" sends classes to the test output; every
                // other scope folder goes to the main output.
                Path classesOut = scopeDir.getFileName().toString().equals("test") ? testOut : mainOut;
                try (DirectoryStream<Path> aars = Files.newDirectoryStream(scopeDir, "*.aar")) {
                    for (Path aar : aars) {
                        // Only a trailing ".aar" is stripped, so "foo.aar" gets the resource
                        // directory "foo".
                        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                        unpack(aar, classesOut, aarOut.resolve(name));
                        count++;
                    }
                }
            }
        }
        System.out.println("AarUnpack: " + count + " AAR(s) unpacked");
    }

    private static void unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Any jar under libs/, at any depth, is exploded into the same classes tree as
                // classes.jar.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream is = zip.getInputStream(e)) {
                        explodeJar(is, classesOut);
                    }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    try (InputStream is = zip.getInputStream(e)) {
                        write(is, resOut, n);
                    }
                }
            }
        }
    }

    private static void explodeJar(InputStream jar, Path out) throws IOException {
        // The ZipInputStream is not closed here; the try-with-resources in unpack closes the
        // stream it wraps.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Skipping META-INF/ keeps each jar's manifest and signature files out of the shared
            // classes directory.
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                // ZipInputStream reports end of stream at the end of the current entry, so the
                // copy reads one entry only, and Files.copy leaves the stream open for the next
                // getNextEntry.
                write(zin, out, e.getName());
            }
        }
    }

    private static void write(InputStream is, Path root, String entry) throws IOException {
        // A path that normalizes to somewhere outside root, such as "../x", fails this
        // element-wise startsWith check, and the IOException ends the whole run.
        Path target = root.resolve(entry).normalize();
        if (!target.startsWith(root.normalize())) {
            throw new IOException("bad zip entry " + entry);
        }
        // Parent folders are created first, because nested entries such as res/layout/a.xml arrive
        // without separate directory entries.
        Files.createDirectories(target.getParent());
        Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
