// build/android.groovy: run by gmavenplus-plugin (goal execute) in the 'initialize' phase.
// That goal resolves the whole test-scope dependency graph before the script runs, and
// Maven does not resolve it again later in the same build, so what the script changes on
// the resolved artifacts is what kotlinc, kapt, javac and surefire see.
//
// It does, with Debian's aapt and no Android SDK, what the Android Gradle plugin does for
// a unit-test build:
//  1. unpacks every AAR dependency into target/aar/<groupId>_<artifactId>/, patches its
//     res/ for aapt (v1) and API 29's framework-res.apk, and puts its classes.jar on the
//     compile and test class paths (the artifact's file becomes classes.jar and its type
//     handler is marked "added to class path");
//  2. writes target/android/AndroidManifest.xml: src/main/AndroidManifest.xml with
//     package= and <uses-sdk> added when missing (Gradle keeps those in build.gradle);
//  3. runs aapt over src/main/res + the AARs' res/: R.java for the app package (final ids),
//     target/android/resources.ap_ (compiled resources + binary manifest), R.txt;
//  4. writes one R.java per library package with exactly the symbols in that AAR's R.txt,
//     non-final, with the app's ids (what the library's bytecode was compiled against);
//  5. writes target/test-classes/com/android/tools/test_config.properties, the file
//     through which Robolectric finds the manifest and the resource APK;
//  6. compiles a copy of src/main/java without the files named in the property
//     android.exclude (those whose gaps are not filled yet), plus stubs/main (and stubs/host for the tests).
import groovy.io.FileType
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

def props = project.properties
String namespace = props['android.namespace']
if (!namespace) throw new IllegalStateException('set the property android.namespace')
String minSdk = props['android.minSdk'] ?: '21'
String targetSdk = props['android.targetSdk'] ?: '35'
String aapt = props['android.aapt'] ?: 'aapt'
File frameworkRes = new File(props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk')
if (!frameworkRes.isFile()) {
    throw new IllegalStateException("${frameworkRes} is missing: apt-get install aapt android-framework-res")
}

File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File work = new File(target, 'android')
File genR = new File(target, 'generated-sources/r')
File appManifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File appAssets = new File(base, 'src/main/assets')
work.mkdirs()

def run = { List<String> cmd ->
    def proc = cmd.execute(null, base)
    def out = new StringBuilder()
    proc.consumeProcessOutput(out, out)
    int rc = proc.waitFor()
    if (rc != 0) {
        log.error(out.toString())
        throw new IllegalStateException("failed (${rc}): ${cmd.join(' ')}")
    }
    out.toString()
}

// Framework attributes that aapt can link against (Debian's framework-res.apk is API 29).
File fwAttrsFile = new File(work, 'framework-attrs.txt')
if (!fwAttrsFile.isFile() || fwAttrsFile.lastModified() < frameworkRes.lastModified()) {
    def names = new TreeSet<String>()
    (run([aapt, 'dump', 'resources', frameworkRes.path]) =~ /android:attr\/([A-Za-z0-9_]+)/).each { names << it[1] }
    fwAttrsFile.text = names.join('\n')
}
Set<String> fwAttrs = fwAttrsFile.readLines() as Set

// Makes an AAR's res/ acceptable to aapt v1 linking against API 29. Returns the names of
// newer framework attributes that declare-styleables named; they become app attributes
// called android_<name>, which keeps the R.styleable.<Styleable>_android_<name> index
// field that the library's code reads (e.g. ColorStateListItem_android_lStar in core).
def patchRes = { File res ->
    def placeholders = new TreeSet<String>()
    res.eachFileRecurse(FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        String s = f.getText('UTF-8')
        String p = s
        // aapt v1 knows <item type="id">, not the <id> shorthand
        p = p.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        p = p.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
        // aapt v1 refuses a format on a framework attribute inside declare-styleable
        p = p.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
        p = p.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
        // framework attributes newer than API 29
        p = p.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { all, n ->
            if (fwAttrs.contains(n)) return all
            placeholders << n
            "<attr name=\"android_${n}\"/>"
        }
        p = p.replaceAll(/(?s)\s*<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(\/>|>.*?<\/item>)/) { all, n, rest ->
            fwAttrs.contains(n) ? all : ''
        }
        p = p.replaceAll(/\s+android:([A-Za-z0-9_]+)="[^"]*"/) { all, n ->
            fwAttrs.contains(n) ? all : ''
        }
        if (p != s) f.setText(p, 'UTF-8')
    }
    placeholders
}

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs() } else {
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
    }
}

// one jar from an AAR's classes.jar and libs/*.jar (emoji2 keeps flatbuffers in libs/)
def mergeJars = { List<File> jars, File out ->
    def seen = new HashSet<String>()
    new JarOutputStream(new FileOutputStream(out)).withCloseable { jos ->
        jars.findAll { it.isFile() }.each { File j ->
            new ZipFile(j).withCloseable { z ->
                z.entries().each { e ->
                    if (e.directory || e.name.equalsIgnoreCase('META-INF/MANIFEST.MF') || !seen.add(e.name)) return
                    jos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                    jos << z.getInputStream(e)
                    jos.closeEntry()
                }
            }
        }
    }
}

// 1. AARs
long t0 = System.currentTimeMillis()
def libraries = []          // [dir, package] of AARs whose resources go into the app
def placeholders = new TreeSet<String>()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    File jar = new File(dir, 'classes-all.jar')   // classes.jar + libs/*.jar
    if (a.file != jar) {
        File stamp = new File(dir, '.source')
        if (!stamp.isFile() || stamp.text != a.file.absolutePath) {
            dir.deleteDir()
            dir.mkdirs()
            unzip(a.file, dir)
            mergeJars(([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort() ?: [])), jar)
            File res = new File(dir, 'res')
            new File(dir, '.placeholders').text = res.isDirectory() ? patchRes(res).join('\n') : ''
            stamp.text = a.file.absolutePath
        }
        a.file = jar
        a.artifactHandler.addedToClasspath = true
    }
    if (a.scope == 'test') return          // test-only AARs (androidx.test:monitor) bring no app resources
    placeholders.addAll(new File(dir, '.placeholders').readLines().findAll { it })
    File man = new File(dir, 'AndroidManifest.xml')
    String pkg = null
    if (man.isFile()) {
        def pm = man.getText('UTF-8') =~ /package="([^"]+)"/
        if (pm.find()) pkg = pm.group(1)      // (a Matcher used as a boolean calls find() itself)
    }
    libraries << [dir: dir, pkg: pkg]
}

// app attributes standing in for framework attributes newer than API 29
File compatRes = new File(work, 'compat-res')
File compatFile = new File(compatRes, 'values/framework_compat_attrs.xml')
if (placeholders) {
    String text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        placeholders.collect { "    <attr name=\"android_${it}\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n" }.join('') +
        '</resources>\n'
    if (!compatFile.isFile() || compatFile.getText('UTF-8') != text) {
        compatFile.parentFile.mkdirs()
        compatFile.setText(text, 'UTF-8')
    }
} else {
    compatRes.deleteDir()
}
log.info("android: ${libraries.size()} AARs in the app, placeholders for ${placeholders ?: 'none'}, ${System.currentTimeMillis() - t0} ms")

// 2. manifest
String m = appManifest.getText('UTF-8')
if (!(m =~ /<manifest[^>]*\spackage="/)) {
    m = m.replaceFirst(/<manifest(\s)/, "<manifest package=\"${namespace}\"\$1")
}
if (!m.contains('<uses-sdk')) {
    m = m.replaceFirst(/(<manifest[^>]*>)/, "\$1\n    <uses-sdk android:minSdkVersion=\"${minSdk}\" android:targetSdkVersion=\"${targetSdk}\" />")
}
File mergedManifest = new File(work, 'AndroidManifest.xml')
mergedManifest.setText(m, 'UTF-8')

// 3. aapt: app R.java, R.txt and the resource APK
t0 = System.currentTimeMillis()
File apk = new File(work, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', mergedManifest.path, '-I', frameworkRes.path,
           '-J', genR.path, '--output-text-symbols', work.path, '-F', apk.path]
if (props['android.extraPackages']) cmd += ['--extra-packages', props['android.extraPackages'].trim()]
def resDirs = []
if (appRes.isDirectory()) resDirs << appRes                      // the first -S wins
libraries.each { File res = new File(it.dir, 'res'); if (res.isDirectory() && res.list()) resDirs << res }
if (compatRes.isDirectory()) resDirs << compatRes
resDirs.each { cmd += ['-S', it.path] }
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]

// skip aapt and the R classes when nothing they read has changed
def inputs = new StringBuilder(cmd.join(' ')).append('\n').append(m).append('\n')
libraries.each { inputs << it.dir.path << ' ' << it.pkg << ' ' << new File(it.dir, '.source').text << '\n' }
(resDirs + (appAssets.isDirectory() ? [appAssets] : [])).each { File d ->
    d.eachFileRecurse(FileType.FILES) { f -> inputs << f.path << ' ' << f.length() << ' ' << f.lastModified() << '\n' }
}
String fingerprint = java.security.MessageDigest.getInstance('SHA-256').digest(inputs.toString().getBytes('UTF-8')).encodeHex().toString()
File fingerprintFile = new File(work, 'inputs.sha256')
boolean upToDate = fingerprintFile.isFile() && fingerprintFile.text == fingerprint && apk.isFile() && new File(genR, namespace.replace('.', '/') + '/R.java').isFile()
if (!upToDate) {
    fingerprintFile.delete()
    genR.deleteDir()
    genR.mkdirs()
    run(cmd)

    // 4. library R classes from each AAR's R.txt, with the app's ids
    def symbols = [:]           // "type name" -> value as in R.txt
    new File(work, 'R.txt').eachLine { line ->
        def mm = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (mm.matches()) symbols[(mm[0][2] + " " + mm[0][3]).toString()] = [mm[0][1], mm[0][4]]
    }
    def byPackage = [:].withDefault { new TreeMap<String, TreeMap<String, String>>() }
    def missing = []
    libraries.each { lib ->
        File rtxt = new File(lib.dir, 'R.txt')
        if (!lib.pkg || !rtxt.isFile() || lib.pkg == namespace) return
        rtxt.eachLine { line ->
            def mm = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
            if (!mm.find()) return
            String type = mm.group(2), name = mm.group(3)
            def v = symbols[(type + " " + name).toString()]
            boolean array = line.startsWith('int[]')
            if (v == null) {
                // in the library's R.txt (it was built against other versions) but not in this app
                missing << "${lib.pkg}.R.${type}.${name}"
                v = array ? ['int[]', '{ }'] : ['int', '0']
            }
            String decl = v[0] == 'int[]' ? "public static int[] ${name} = ${v[1]};" : "public static int ${name} = ${v[1]};"
            byPackage[lib.pkg].computeIfAbsent(type) { new TreeMap<String, String>() }[name] = decl
        }
    }
    byPackage.each { pkg, types ->
        File out = new File(genR, pkg.replace('.', '/') + '/R.java')
        out.parentFile.mkdirs()
        out.withWriter('UTF-8') { w ->
            w << "// generated by build/android.groovy\npackage ${pkg};\n\npublic final class R {\n"
            types.each { type, fields ->
                w << "  public static final class ${type} {\n"
                fields.values().each { w << "    ${it}\n" }
                w << "  }\n"
            }
            w << "}\n"
        }
    }
    if (missing) log.info("android: ${missing.size()} symbols of libraries' R.txt are not in the app's resources (set to 0): ${missing.take(3)}...")
    fingerprintFile.text = fingerprint
    log.info("android: aapt and R classes for ${byPackage.size()} library packages in ${System.currentTimeMillis() - t0} ms")
} else {
    log.info("android: resources up to date")
}
project.addCompileSourceRoot(genR.path)

// 5. Robolectric's build-system file (4.18.1 reads only these three keys from it)
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = mergedManifest.absolutePath
p['android_resource_apk'] = apk.absolutePath
p['android_custom_package'] = namespace
cfg.withOutputStream { p.store(it, 'generated by build/android.groovy') }

// 6. src/main/java less the excluded files, and the stand-ins in stubs/
File mainJava = new File(base, 'src/main/java')
File mirror = new File(target, 'generated-sources/main-java')
def excluded = (props['android.exclude'] ?: '').readLines()*.trim().findAll { it } as Set
excluded.each { if (!new File(mainJava, it).isFile()) throw new IllegalStateException("android.exclude names a missing file: ${it}") }
mirror.deleteDir()
mainJava.eachFileRecurse(FileType.FILES) { f ->
    String rel = mainJava.toPath().relativize(f.toPath()).toString().replace(File.separator, '/')
    if (excluded.contains(rel)) return
    File out = new File(mirror, rel)
    out.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), out.toPath())
}
project.compileSourceRoots.remove(mainJava.path)
project.addCompileSourceRoot(mirror.path)
// stubs/main: replacements of libraries the app calls; stubs/host: stand-ins of the outside hosts
// (the app's server, the doppler) that only the tests and the start example run against
project.addCompileSourceRoot(new File(base, 'stubs/main').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)
log.info("android: ${excluded.size()} files of src/main/java left out of the build")
