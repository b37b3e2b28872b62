#!/usr/bin/env python3
"""Build step that does Android's build tools' part for Maven (generate-sources phase).

- unzips the AARs that maven-dependency-plugin copied (target/aars/{main,test}): classes.jar and
  libs/*.jar go into target/classes (test-only ones into target/test-classes), res/ dirs and package
  names are collected for aapt;
- library bytecode fixes: SmartRefreshLayout 2.0.6 names android.support.* -> androidx; Java-7
  classes without stack-map frames (UMeng) are marked as major 50;
- rewrites aapt2-era library resources that aapt 1 rejects;
- copies src/main/java, less the pom's exclusion list, to target/app-src;
- runs aapt once (R classes for the app and every library, the resource apk with assets);
- writes Robolectric's test_config.properties.
Usage: android_prep.py <basedir> <excludes (comma separated)>
"""
import glob
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
EXCLUDES = {e.strip() for e in sys.argv[2].split(",") if e.strip()} if len(sys.argv) > 2 else set()
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# android.support names SmartRefreshLayout 2.0.6 uses, and their androidx homes.
SUPPORT = {
    "android/support/annotation/": "androidx/annotation/",
    "android/support/v4/view/": "androidx/core/view/",
    "android/support/v4/widget/": "androidx/core/widget/",
    "android/support/v4/content/": "androidx/core/content/",
    "android/support/v4/graphics/": "androidx/core/graphics/",
    "android/support/v4/util/": "androidx/core/util/",
    "android/support/v4/app/": "androidx/fragment/app/",
    "android/support/v7/widget/RecyclerView": "androidx/recyclerview/widget/RecyclerView",
    "android/support/design/widget/CoordinatorLayout": "androidx/coordinatorlayout/widget/CoordinatorLayout",
    "android/support/design/widget/AppBarLayout": "com/google/android/material/appbar/AppBarLayout",
}
WIDGET_MOVED = {"androidx/core/widget/DrawerLayout": "androidx/drawerlayout/widget/DrawerLayout",
                "androidx/core/widget/SwipeRefreshLayout": "androidx/swiperefreshlayout/widget/SwipeRefreshLayout",
                "androidx/core/view/ViewPager": "androidx/viewpager/widget/ViewPager",
                "androidx/core/view/PagerAdapter": "androidx/viewpager/widget/PagerAdapter"}


def remap_utf8(text):
    for old, new in SUPPORT.items():
        text = text.replace(old, new)
    for old, new in WIDGET_MOVED.items():
        text = re.sub(re.escape(old) + r"(?=[;$<.]|$)", new, text)
    return text


def fix_class(data):
    """Returns the class file with the fixes applied."""
    major = struct.unpack(">H", data[6:8])[0]
    if major == 51 and b"StackMapTable" not in data:
        data = data[:6] + struct.pack(">H", 50) + data[8:]
    if b"android/support/" not in data:
        return data
    count = struct.unpack(">H", data[8:10])[0]
    out, i, idx = [data[:10]], 10, 1
    while idx < count:
        tag = data[i]
        if tag == 1:
            n = struct.unpack(">H", data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + n]
            if b"android/support/" in s:
                s = remap_utf8(s.decode("utf-8", "surrogatepass")).encode("utf-8", "surrogatepass")
            out.append(bytes([1]) + struct.pack(">H", len(s)) + s)
            i += 3 + n
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[i:i + size])
            i += size
            if tag in (5, 6):
                idx += 1
        idx += 1
    out.append(data[i:])
    return b"".join(out)


def explode_jar(jar_bytes, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as z:
        for info in z.infolist():
            if info.is_dir() or info.filename.startswith("META-INF/"):
                continue
            path = os.path.join(dest, info.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(info)
            if info.filename.endswith(".class"):
                data = fix_class(data)
            with open(path, "wb") as f:
                f.write(data)


def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)

    def styleable(m):
        body, seen, lines = re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S), set(), []
        for a in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, re.S):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                tag = re.sub(r'\s+format="[^"]*"', "", tag)
            lines.append(tag)
        return m.group(1) + "\n".join(lines) + m.group(3)

    return re.sub(r"(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)


def fix_res(resdir):
    declared, used = set(), set()
    for path in glob.glob(os.path.join(resdir, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = fix_values(text)
            declared.update(re.findall(r'type="id" name="([^"]+)"', new))
        else:
            new = text
            declared.update(re.findall(r"@\+id/([\w.]+)", text))
            used.update(re.findall(r"@id/([\w.]+)", text))
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
    ids = sorted(used | declared)
    if ids:
        os.makedirs(os.path.join(resdir, "values"), exist_ok=True)
        with open(os.path.join(resdir, "values", "zz_forward_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in ids)
                    + "</resources>\n")


def unpack_aars(kind, classes_dir, skip=()):
    res_dirs, packages, names = [], [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        names.append(name)
        if name in skip:
            continue
        out = os.path.join(T, "aar", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for info in z.infolist():
                if info.filename.startswith("res/") or info.filename == "AndroidManifest.xml":
                    z.extract(info, out)
                elif info.filename == "classes.jar" or re.match(r"libs/[^/]+\.jar$", info.filename):
                    explode_jar(z.read(info), classes_dir)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and glob.glob(os.path.join(res, "*", "*")):
            fix_res(res)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
            res_dirs.append(res)
            packages.append(pkg)
    return res_dirs, packages, names


def copy_sources():
    src, dst = os.path.join(BASE, "src", "main", "java"), os.path.join(T, "app-src")
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for fn in files:
            rel = os.path.relpath(os.path.join(root, fn), src)
            if rel in EXCLUDES:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, fn), os.path.join(dst, rel))


def main():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, packages, main_names = unpack_aars("main", classes)
    unpack_aars("test", test_classes, skip=set(main_names))
    copy_sources()

    assets = os.path.join(T, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for d in (os.path.join(BASE, "src", "main", "assets"), os.path.join(BASE, "stubs", "models")):
        if os.path.isdir(d):
            for fn in os.listdir(d):
                if not fn.endswith((".py", ".md")):
                    shutil.copy2(os.path.join(d, fn), assets)

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(T, "android"), exist_ok=True)
    apk = os.path.join(T, "android", "resources.ap_")
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-0", "onnx", "-0", "tflite", "-M", manifest, "-I", FRAMEWORK,
           "-S", os.path.join(BASE, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-A", assets, "-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", apk]
    subprocess.run(cmd, check=True)

    cfg = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, "com.evrolio.zjzcamera"))


if __name__ == "__main__":
    main()
