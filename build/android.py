#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Puts the classes of every AAR that Maven copied (target/aars, target/test-aars) on the class
   path: classes.jar and libs/*.jar are unpacked into target/classes (target/test-classes).
2. Copies each AAR's res/ into target/aar-res with the fixes Debian's aapt 10 needs (newer
   resource syntax, and folders above API 29, which framework-res.apk lacks).
3. Links src/main/res, src/main/assets and the AARs' res with aapt2 into target/resources.ap_ and
   R.java for the manifest's package; R for every library package and for the two packages the
   code imports R from is a small class whose nested classes extend the app R's.
4. Links every source of src/main/java and stubs/ that the pom's exclusion list (argument 1) does
   not name into target/src-build, which the Kotlin and Java compilers read.
5. Writes com/android/tools/test_config.properties for Robolectric.
"""
import fnmatch, io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_PACKAGE = re.search(r'package="([^"]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
# The code imports R under these names too; they share the app's resources.
R_ALIASES = ['top.ralravex.script', 'com.android.deeke.script']
SOURCE_ROOTS = ['src/main/java', 'stubs']


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name == 'module-info.class' or name.startswith('META-INF/versions/'):
                continue
            if name.startswith('META-INF/') and not name.endswith('.kotlin_module'):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as fh:
                fh.write(jar.read(name))


def fix_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    for name, value in re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
    return re.sub(r'\s*<macro\s+name="[^"]+">[^<]*</macro>', '', text)


def extract_res(aar, dest, macros):
    """Writes the AAR's res into dest with aapt's fixes; returns True when it has any."""
    found = False
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if not name.startswith('res/') or name.endswith('/'):
                continue
            folder = name.split('/')[1]
            m = re.search(r'-v(\d+)(?:-|$)', folder)
            if m and int(m.group(1)) > 29:
                continue
            data = z.read(name)
            if name.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text = fix_values(text, macros)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)
                data = text.encode('utf-8')
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as fh:
                fh.write(data)
            found = True
    return found


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        return re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)


def process_aars():
    stamp = os.path.join(TARGET, 'aars.stamp')
    aars = sorted(os.listdir(os.path.join(TARGET, 'aars')))
    test_aars = sorted(os.listdir(os.path.join(TARGET, 'test-aars'))) if os.path.isdir(os.path.join(TARGET, 'test-aars')) else []
    key = '\n'.join(aars + ['--'] + test_aars)
    res_root = os.path.join(TARGET, 'aar-res')
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(os.path.join(TARGET, 'res-flat'), ignore_errors=True)
    macros = {}
    packages = set()
    for dirname, dest in (('aars', 'classes'), ('test-aars', 'test-classes')):
        for aar in aars if dirname == 'aars' else test_aars:
            path = os.path.join(TARGET, dirname, aar)
            with zipfile.ZipFile(path) as z:
                for name in z.namelist():
                    if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                        unpack_jar(io.BytesIO(z.read(name)), os.path.join(TARGET, dest))
            if dirname == 'aars':
                packages.add(aar_package(path))
                extract_res(path, os.path.join(res_root, aar[:-4]), macros)
    # @macro/x references take the macro's value in place.
    for dirpath, _, files in os.walk(res_root):
        for f in files:
            if f.endswith('.xml'):
                p = os.path.join(dirpath, f)
                text = open(p, encoding='utf-8').read()
                if '@macro/' in text:
                    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                    open(p, 'w', encoding='utf-8').write(text)
    with open(os.path.join(TARGET, 'aar-packages.txt'), 'w') as fh:
        fh.write('\n'.join(sorted(packages)))
    with open(stamp, 'w') as fh:
        fh.write(key)


def link_resources():
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_root = os.path.join(TARGET, 'aar-res')
    flat = os.path.join(TARGET, 'res-flat')
    os.makedirs(flat, exist_ok=True)
    overlays = []
    # Libraries first, the app's own res last: a later overlay wins.
    for aar in sorted(os.listdir(res_root)):
        res = os.path.join(res_root, aar, 'res')
        if os.path.isdir(res):
            out = os.path.join(flat, aar + '.zip')
            if not os.path.exists(out):
                subprocess.run(['aapt2', 'compile', '--dir', res, '-o', out], check=True)
            overlays.append(out)
    app = os.path.join(flat, 'app.zip')
    subprocess.run(['aapt2', 'compile', '--dir', os.path.join(ROOT, 'src/main/res'), '-o', app], check=True)
    overlays.append(app)
    cmd = ['aapt2', 'link', '-o', os.path.join(TARGET, 'resources.ap_'), '-I', FRAMEWORK,
           '--manifest', MANIFEST, '--java', gen, '--auto-add-overlay']
    for zip_path in overlays:
        cmd += ['-R', zip_path]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    sys.stderr.write(''.join(l + '\n' for l in result.stderr.splitlines() if 'warn:' not in l))
    result.check_returncode()
    r_path = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    text = open(r_path, encoding='utf-8').read()
    text = text.replace('public static final class', 'public static class')
    open(r_path, 'w', encoding='utf-8').write(text)
    classes = re.findall(r'public static class (\w+) \{', text)
    packages = open(os.path.join(TARGET, 'aar-packages.txt')).read().split() + R_ALIASES
    for pkg in set(packages) - {APP_PACKAGE}:
        body = ''.join(f'  public static class {c} extends {APP_PACKAGE}.R.{c} {{}}\n' for c in classes)
        out = os.path.join(gen, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w', encoding='utf-8') as fh:
            fh.write(f'package {pkg};\n\n/** Generated by build/android.py: the app\'s resources. */\n'
                     f'public final class R {{\n{body}}}\n')
    return gen


def link_sources(excluded, gen):
    out = os.path.join(TARGET, 'src-build')
    shutil.rmtree(out, ignore_errors=True)
    for root in SOURCE_ROOTS:
        base = os.path.join(ROOT, root)
        for dirpath, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                rel = os.path.relpath(os.path.join(dirpath, f), base)
                if any(fnmatch.fnmatch(rel, pat) or fnmatch.fnmatch(f'{root}/{rel}', pat) for pat in excluded):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(os.path.join(dirpath, f), dest)
    shutil.copytree(gen, out, dirs_exist_ok=True)


def test_config():
    out = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w') as fh:
        fh.write(f'android_merged_manifest={MANIFEST}\n'
                 f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
                 f'android_custom_package={APP_PACKAGE}\n')


def main():
    excluded = sys.argv[2].split() if len(sys.argv) > 2 else []
    # A developer's own run may leave more out (e.g. EXTRA_EXCLUDED='*.kt'); the build never sets it.
    excluded += os.environ.get('EXTRA_EXCLUDED', '').split()
    process_aars()
    gen = link_resources()
    link_sources(excluded, gen)
    test_config()


if __name__ == '__main__':
    main()
