#!/usr/bin/env python3
"""Gets the AndroidX AARs onto Maven's class path and links the app's resources with aapt.

Run from the project's root before mvn. The androidx POMs were written for Gradle: this drops
their <type>aar</type> and strict [v] versions in the local repository, downloads every AAR of
the dependency tree, installs its classes (classes.jar with libs/*.jar) as the artifact's .jar,
then links src/main/res with the AARs' res/ into target/resources.ap_ and writes the libraries'
R.java files, with the app's BuildConfig, to target/generated-sources/aapt.
"""
import glob, os, re, shutil, subprocess, sys, tempfile, zipfile

REPO = os.path.expanduser('~/.m2/repository')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TARGET = 'target'
DEP = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:'
COORD = re.compile(r'([\w.\-]+):([\w.\-]+):(?:jar|aar):([\w.\-]+):(?:compile|runtime|provided|test)')


def mvn(*args, pom='pom.xml'):
    return subprocess.run(['mvn', '-B', '-f', pom, *args], capture_output=True, text=True)


def base(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}')


def patch_poms():
    changed = False
    for pom in glob.glob(os.path.join(REPO, 'androidx', '**', '*.pom'), recursive=True):
        text = open(pom, encoding='utf-8').read()
        fixed = re.sub(r'\s*<type>aar</type>', '', text)
        fixed = re.sub(r'<version>\[([^,\]]+)\]</version>', r'<version>\1</version>', fixed)
        if fixed != text:
            open(pom, 'w', encoding='utf-8').write(fixed)
            changed = True
    return changed


def dependency_tree():
    out = os.path.join(TARGET, 'tree.txt')
    for _ in range(10):
        run = mvn(DEP + 'tree', f'-DoutputFile={out}')
        if not patch_poms():
            if run.returncode:
                sys.exit(run.stdout[-3000:])
            return sorted(set(COORD.findall(open(out).read())))
    sys.exit('dependency tree does not resolve')


def fetch_aars(coords):
    aars = [c for c in coords if '<packaging>aar</packaging>' in open(base(*c) + '.pom').read()]
    missing = [c for c in aars if not os.path.exists(base(*c) + '.aar')]
    while missing:
        deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                       '<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                       '</exclusion></exclusions></dependency>' for g, a, v in missing)
        pom = os.path.join(tempfile.mkdtemp(), 'pom.xml')
        open(pom, 'w').write('<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars'
                             f'</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        run = mvn(DEP + 'resolve', pom=pom)
        if run.returncode == 0:
            break
        # Kotlin Multiplatform roots say aar but are served as .jar: leave those out.
        failed = {m for m in re.findall(r'([\w.\-]+:[\w.\-]+):aar:', run.stdout)}
        left = [c for c in missing if f'{c[0]}:{c[1]}' not in failed]
        if len(left) == len(missing):
            sys.exit(run.stdout[-3000:])
        missing = left
    return [c for c in aars if os.path.exists(base(*c) + '.aar')]


def install_classes(coord):
    """Writes the AAR's classes as <a>-<v>.jar, marked as installed locally; returns its res/ folder."""
    g, a, v = coord
    jar, res = base(*coord) + '.jar', os.path.join(TARGET, 'aar', f'{g}.{a}')
    with zipfile.ZipFile(base(*coord) + '.aar') as aar:
        if not os.path.exists(jar):
            with zipfile.ZipFile(jar + '.tmp', 'w', zipfile.ZIP_DEFLATED) as out:
                seen = set()
                for name in ['classes.jar'] + [n for n in aar.namelist() if re.match(r'libs/.*\.jar$', n)]:
                    if name not in aar.namelist():
                        continue
                    with zipfile.ZipFile(aar.open(name)) as inner:
                        for entry in inner.namelist():
                            if entry not in seen:
                                seen.add(entry)
                                out.writestr(entry, inner.read(entry))
            os.replace(jar + '.tmp', jar)
            with open(os.path.join(os.path.dirname(jar), '_remote.repositories'), 'a') as marks:
                marks.write(f'{os.path.basename(jar)}>=\n')
        shutil.rmtree(res, ignore_errors=True)
        names = [n for n in aar.namelist() if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')]
        aar.extractall(res, names)
    for values in glob.glob(os.path.join(res, 'res', 'values*', '*.xml')):
        # Debian's aapt (Android 10) knows neither lStar nor aapt2's <id name=".."/>.
        text = open(values, encoding='utf-8').read()
        fixed = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', fixed)
        if fixed != text:
            open(values, 'w', encoding='utf-8').write(fixed)
    return res


def link_resources(folders):
    r_dir = os.path.join(TARGET, 'generated-sources', 'aapt')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    packages, res = [], ['-S', 'src/main/res']
    for folder in folders:
        r_txt = os.path.join(folder, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(folder, 'res')):
            res += ['-S', os.path.join(folder, 'res')]
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                    *res, '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', r_dir,
                    '--extra-packages', ':'.join(sorted(set(packages)))], check=True)
    # The checked-in R.java is the app's R.
    os.remove(os.path.join(r_dir, 'com', 'example', 'specterx', 'R.java'))
    # BuildConfig as Android's build writes it; a debug build is `prepare.py --debug`.
    with open(os.path.join(r_dir, 'com', 'example', 'specterx', 'BuildConfig.java'), 'w') as out:
        out.write('package com.example.specterx;\n\npublic final class BuildConfig {\n'
                  f'    public static final boolean DEBUG = {str("--debug" in sys.argv).lower()};\n}}\n')


def main():
    os.makedirs(TARGET, exist_ok=True)
    coords = dependency_tree()
    link_resources([install_classes(c) for c in fetch_aars(coords)])


if __name__ == '__main__':
    main()
