// libscanner.so: the 7 static natives of com.norsarix.xplay.core.Scanner over TagLib 1.13.
// Lists audio files, reads audio properties, tags, lyrics and covers, and writes tags and lyrics.
// Text goes to Java as the UTF-8 bytes of TagLib's strings. No entry throws or returns null.
#include <jni.h>

#include <dirent.h>
#include <sys/stat.h>

#include <algorithm>
#include <climits>
#include <cstdlib>
#include <cstring>
#include <string>
#include <vector>

#include <taglib/aifffile.h>
#include <taglib/aiffproperties.h>
#include <taglib/apefile.h>
#include <taglib/apeproperties.h>
#include <taglib/apetag.h>
#include <taglib/asfproperties.h>
#include <taglib/attachedpictureframe.h>
#include <taglib/fileref.h>
#include <taglib/flacfile.h>
#include <taglib/flacproperties.h>
#include <taglib/id3v2tag.h>
#include <taglib/mp4file.h>
#include <taglib/mp4properties.h>
#include <taglib/mpcfile.h>
#include <taglib/mpcproperties.h>
#include <taglib/mpegfile.h>
#include <taglib/mpegproperties.h>
#include <taglib/speexproperties.h>
#include <taglib/tpropertymap.h>
#include <taglib/trueaudioproperties.h>
#include <taglib/vorbisproperties.h>
#include <taglib/wavfile.h>
#include <taglib/wavpackfile.h>
#include <taglib/wavpackproperties.h>
#include <taglib/wavproperties.h>
#include <taglib/xiphcomment.h>

using TagLib::ByteVector;
using TagLib::FileRef;

namespace {

const char* const kScannerClass = "com/norsarix/xplay/core/Scanner";
const char* const kScanItemClass = "com/norsarix/xplay/core/dto/ScanItem";
const char* const kImageDataClass = "com/norsarix/xplay/core/dto/ImageData";
const char* const kAudioExtensions[] = {"mp3", "flac", "m4a", "mp4", "tta", "aac", "ape", "wv", "wma",
                                        "ogg", "oga", "opus", "spx", "mpc", "wav", "aif", "aiff"};
const int kImagePng = 1;
const int kImageJpg = 2;

jclass gStringClass, gScanItemClass, gImageDataClass;
jmethodID gScanItemEmpty, gScanItemFull, gImageDataCtor;

// ---- strings and arrays ----

// Java string -> UTF-8 via its UTF-16 units; unpaired surrogates become U+FFFD.
std::string toUtf8(JNIEnv* env, jstring js) {
    std::string out;
    if (!js) return out;
    jsize n = env->GetStringLength(js);
    std::vector<jchar> u(n);
    env->GetStringRegion(js, 0, n, u.data());
    for (jsize i = 0; i < n; i++) {
        unsigned cp = u[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF)
            cp = 0x10000 + ((cp - 0xD800) << 10) + (u[++i] - 0xDC00);
        else if (cp >= 0xD800 && cp <= 0xDFFF)
            cp = 0xFFFD;
        if (cp < 0x80) {
            out += char(cp);
        } else if (cp < 0x800) {
            out += char(0xC0 | (cp >> 6));
            out += char(0x80 | (cp & 0x3F));
        } else if (cp < 0x10000) {
            out += char(0xE0 | (cp >> 12));
            out += char(0x80 | ((cp >> 6) & 0x3F));
            out += char(0x80 | (cp & 0x3F));
        } else {
            out += char(0xF0 | (cp >> 18));
            out += char(0x80 | ((cp >> 12) & 0x3F));
            out += char(0x80 | ((cp >> 6) & 0x3F));
            out += char(0x80 | (cp & 0x3F));
        }
    }
    return out;
}

// UTF-8 bytes -> Java string; each invalid sequence (maximal subpart) becomes U+FFFD.
jstring newString(JNIEnv* env, const std::string& s) {
    std::u16string out;
    size_t i = 0, n = s.size();
    while (i < n) {
        unsigned c = (unsigned char)s[i], cp, lo = 0x80, hi = 0xBF;
        int len;
        if (c < 0x80) { out += char16_t(c); i++; continue; }
        if (c >= 0xC2 && c <= 0xDF) { len = 2; cp = c & 0x1F; }
        else if (c >= 0xE0 && c <= 0xEF) { len = 3; cp = c & 0x0F; if (c == 0xE0) lo = 0xA0; if (c == 0xED) hi = 0x9F; }
        else if (c >= 0xF0 && c <= 0xF4) { len = 4; cp = c & 0x07; if (c == 0xF0) lo = 0x90; if (c == 0xF4) hi = 0x8F; }
        else { out += char16_t(0xFFFD); i++; continue; }
        size_t j = i + 1;
        int k = 1;
        for (; k < len && j < n; k++, j++) {
            unsigned b = (unsigned char)s[j];
            if (b < lo || b > hi) break;
            cp = (cp << 6) | (b & 0x3F);
            lo = 0x80;
            hi = 0xBF;
        }
        i = j;
        if (k < len) { out += char16_t(0xFFFD); continue; }
        if (cp >= 0x10000) {
            cp -= 0x10000;
            out += char16_t(0xD800 + (cp >> 10));
            out += char16_t(0xDC00 + (cp & 0x3FF));
        } else {
            out += char16_t(cp);
        }
    }
    return env->NewString(reinterpret_cast<const jchar*>(out.data()), (jsize)out.size());
}

std::string fromBytes(JNIEnv* env, jbyteArray a) {
    std::string out;
    if (!a) return out;
    out.resize(env->GetArrayLength(a));
    env->GetByteArrayRegion(a, 0, (jsize)out.size(), reinterpret_cast<jbyte*>(&out[0]));
    return out;
}

jbyteArray newBytes(JNIEnv* env, const char* data, size_t size) {
    jbyteArray a = env->NewByteArray((jsize)size);
    if (a && size) env->SetByteArrayRegion(a, 0, (jsize)size, reinterpret_cast<const jbyte*>(data));
    return a;
}

jbyteArray textBytes(JNIEnv* env, const TagLib::String& s) {
    ByteVector u = s.data(TagLib::String::UTF8);
    return newBytes(env, u.data(), u.size());
}

jbyteArray numberBytes(JNIEnv* env, unsigned v) {
    if (v == 0) return nullptr;
    std::string s = std::to_string(v);
    return newBytes(env, s.data(), s.size());
}

// Opens path only when it is a regular file (TagLib would also open a directory).
FileRef openFile(JNIEnv* env, jstring jpath, bool readProperties,
                 TagLib::AudioProperties::ReadStyle style = TagLib::AudioProperties::Average) {
    std::string path = toUtf8(env, jpath);
    struct stat st;
    if (stat(path.c_str(), &st) != 0 || !S_ISREG(st.st_mode)) return FileRef();
    return FileRef(path.c_str(), readProperties, style);
}

jobject emptyScanItem(JNIEnv* env) { return env->NewObject(gScanItemClass, gScanItemEmpty); }

jobject newImageData(JNIEnv* env, const ByteVector& pic, int type) {
    jbyteArray a = newBytes(env, pic.data(), pic.size());
    return a ? env->NewObject(gImageDataClass, gImageDataCtor, a, pic.isEmpty() ? 0 : type) : nullptr;
}

// Returns body(); on a C++ exception, a pending Java exception or null, returns fallback().
template <class Body, class Fallback>
auto guarded(JNIEnv* env, Body body, Fallback fallback) -> decltype(body()) {
    decltype(body()) r = nullptr;
    try { r = body(); } catch (...) { r = nullptr; }
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        if (r) env->DeleteLocalRef(r);
        r = nullptr;
    }
    if (!r) r = fallback();
    if (env->ExceptionCheck()) env->ExceptionClear();
    return r;
}

// ---- getFiles ----

bool isAudioName(const char* name) {
    const char* dot = strrchr(name, '.');
    if (!dot) return false;
    std::string ext(dot + 1);
    for (char& c : ext)
        if (c >= 'A' && c <= 'Z') c = char(c - 'A' + 'a');
    for (const char* e : kAudioExtensions)
        if (ext == e) return true;
    return false;
}

// Appends dir's audio files (recursively, in strcmp order) as dir + "/" + name; symlinked
// directories and names starting with '.' are skipped.
void listDir(const std::string& dir, std::vector<std::string>& out) {
    DIR* d = opendir(dir.c_str());
    if (!d) return;
    std::vector<std::string> names;
    while (dirent* e = readdir(d))
        if (e->d_name[0] != '.') names.push_back(e->d_name);
    closedir(d);
    std::sort(names.begin(), names.end(), [](const std::string& a, const std::string& b) {
        return strcmp(a.c_str(), b.c_str()) < 0;
    });
    std::string prefix = (!dir.empty() && dir.back() == '/') ? dir : dir + "/";
    for (const std::string& name : names) {
        std::string path = prefix + name;
        struct stat st;
        if (lstat(path.c_str(), &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) {
            listDir(path, out);
        } else if (isAudioName(name.c_str())) {
            if (S_ISLNK(st.st_mode) && stat(path.c_str(), &st) != 0) continue;
            if (S_ISREG(st.st_mode)) out.push_back(path);
        }
    }
}

jobjectArray getFiles(JNIEnv* env, jclass, jstring jfolder) {
    return guarded(env, [&]() -> jobjectArray {
        std::vector<std::string> files;
        listDir(toUtf8(env, jfolder), files);
        jobjectArray arr = env->NewObjectArray((jsize)files.size(), gStringClass, nullptr);
        for (size_t i = 0; arr && i < files.size(); i++) {
            jstring s = newString(env, files[i]);
            if (!s) return nullptr;
            env->SetObjectArrayElement(arr, (jsize)i, s);
            env->DeleteLocalRef(s);
        }
        return arr;
    }, [&] { return env->NewObjectArray(0, gStringClass, nullptr); });
}

// ---- getFileProperties ----

struct Props {
    std::string text;
    void add(const char* key, const std::string& value) { text += std::string(key) + "=" + value + ";"; }
    void add(const char* key, long long value) { add(key, std::to_string(value)); }
    void flag(const char* key, bool value) { add(key, value ? "true" : "false"); }
};

std::string describe(const TagLib::AudioProperties* ap) {
    using namespace TagLib;
    Props p;
    p.add("length", ap->lengthInSeconds());
    p.add("bitrate", ap->bitrate());
    p.add("sampleRate", ap->sampleRate());
    p.add("channels", ap->channels());
    if (auto m = dynamic_cast<const MPEG::Properties*>(ap)) {
        static const char* const versions[] = {"1", "2", "2.5"};
        static const char* const modes[] = {"Stereo", "JointStereo", "DualChannel", "SingleChannel"};
        p.add("version", versions[std::min(int(m->version()), 2)]);
        p.flag("protectionEnabled", m->protectionEnabled());
        p.add("channelMode", modes[int(m->channelMode()) & 3]);
        p.flag("isCopyrighted", m->isCopyrighted());
        p.flag("isOriginal", m->isOriginal());
    } else if (auto m = dynamic_cast<const MP4::Properties*>(ap)) {
        p.add("bitsPerSample", m->bitsPerSample());
        p.flag("isEncrypted", m->isEncrypted());
    } else if (auto m = dynamic_cast<const ASF::Properties*>(ap)) {
        p.add("bitsPerSample", m->bitsPerSample());
        p.flag("isEncrypted", m->isEncrypted());
    } else if (auto m = dynamic_cast<const MPC::Properties*>(ap)) {
        p.add("mpcVersion", m->mpcVersion());
        p.add("totalFrames", m->totalFrames());
        p.add("sampleFrames", m->sampleFrames());
        p.add("trackGain", m->trackGain());
        p.add("trackPeak", m->trackPeak());
        p.add("albumGain", m->albumGain());
        p.add("albumPeak", m->albumPeak());
    } else if (auto m = dynamic_cast<const Vorbis::Properties*>(ap)) {
        p.add("vorbisVersion", m->vorbisVersion());
        p.add("bitrateMaximum", m->bitrateMaximum());
        p.add("bitrateNominal", m->bitrateNominal());
        p.add("bitrateMinimum", m->bitrateMinimum());
    } else if (auto m = dynamic_cast<const Ogg::Speex::Properties*>(ap)) {
        p.add("speexVersion", m->speexVersion());
        p.add("bitrateNominal", m->bitrateNominal());
    } else if (auto m = dynamic_cast<const FLAC::Properties*>(ap)) {
        p.add("sampleWidth", m->bitsPerSample());
        p.add("sampleFrames", (long long)m->sampleFrames());
    } else if (auto m = dynamic_cast<const RIFF::WAV::Properties*>(ap)) {
        p.add("sampleWidth", m->bitsPerSample());
        p.add("sampleFrames", m->sampleFrames());
    } else if (auto m = dynamic_cast<const RIFF::AIFF::Properties*>(ap)) {
        p.add("sampleWidth", m->bitsPerSample());
        p.add("sampleFrames", m->sampleFrames());
    } else if (auto m = dynamic_cast<const TrueAudio::Properties*>(ap)) {
        p.add("bitsPerSample", m->bitsPerSample());
        p.add("sampleFrames", m->sampleFrames());
        p.add("ttaVersion", m->ttaVersion());
    } else if (auto m = dynamic_cast<const APE::Properties*>(ap)) {
        p.add("version", m->version());
        p.add("bitsPerSample", m->bitsPerSample());
        p.add("sampleFrames", m->sampleFrames());
    } else if (auto m = dynamic_cast<const WavPack::Properties*>(ap)) {
        p.add("version", m->version());
        p.add("bitsPerSample", m->bitsPerSample());
        p.add("sampleFrames", m->sampleFrames());
    }
    return p.text;
}

jstring getFileProperties(JNIEnv* env, jclass, jstring jpath) {
    return guarded(env, [&]() -> jstring {
        FileRef f = openFile(env, jpath, true);
        if (f.isNull() || !f.audioProperties() || f.audioProperties()->sampleRate() <= 0) return nullptr;
        return newString(env, describe(f.audioProperties()));
    }, [&] { return env->NewStringUTF(""); });
}

// ---- getTagData / getFullTagData ----

jobject readTags(JNIEnv* env, jstring jpath, bool full) {
    FileRef f = openFile(env, jpath, true, TagLib::AudioProperties::Fast);
    if (f.isNull()) return nullptr;
    TagLib::Tag* t = f.tag();
    int duration = f.audioProperties() ? f.audioProperties()->lengthInSeconds() : 0;
    jbyteArray title = nullptr, artist = nullptr, album = nullptr, genre = nullptr;
    jbyteArray year = nullptr, comment = nullptr, track = nullptr, lyrics = nullptr;
    if (t) {
        title = textBytes(env, t->title());
        artist = textBytes(env, t->artist());
        album = textBytes(env, t->album());
        genre = textBytes(env, t->genre());
        if (full) {
            year = numberBytes(env, t->year());
            comment = textBytes(env, t->comment());
            track = numberBytes(env, t->track());
            TagLib::StringList l = f.file()->properties()["LYRICS"];
            if (!l.isEmpty()) lyrics = textBytes(env, l.front());
        }
    }
    return env->NewObject(gScanItemClass, gScanItemFull, title, artist, album, genre, year, comment,
                          nullptr, track, lyrics, 0, duration, nullptr);
}

jobject getTagData(JNIEnv* env, jclass, jstring jpath) {
    return guarded(env, [&] { return readTags(env, jpath, false); }, [&] { return emptyScanItem(env); });
}

jobject getFullTagData(JNIEnv* env, jclass, jstring jpath) {
    return guarded(env, [&] { return readTags(env, jpath, true); }, [&] { return emptyScanItem(env); });
}

// ---- getImageData ----

struct Picture {
    ByteVector data;
    std::string mime;
};

Picture fromId3v2(TagLib::ID3v2::Tag* tag) {
    using TagLib::ID3v2::AttachedPictureFrame;
    Picture best;
    if (!tag) return best;
    for (auto frame : tag->frameList("APIC")) {
        auto apic = dynamic_cast<AttachedPictureFrame*>(frame);
        if (!apic || apic->picture().isEmpty()) continue;
        if (best.data.isEmpty() || apic->type() == AttachedPictureFrame::FrontCover)
            best = {apic->picture(), apic->mimeType().to8Bit()};
        if (apic->type() == AttachedPictureFrame::FrontCover) break;
    }
    return best;
}

Picture fromFlacPictures(const TagLib::List<TagLib::FLAC::Picture*>& list) {
    Picture best;
    for (auto pic : list) {
        if (pic->data().isEmpty()) continue;
        if (best.data.isEmpty() || pic->type() == TagLib::FLAC::Picture::FrontCover)
            best = {pic->data(), pic->mimeType().to8Bit()};
        if (pic->type() == TagLib::FLAC::Picture::FrontCover) break;
    }
    return best;
}

Picture fromApe(TagLib::APE::Tag* tag) {
    Picture pic;
    if (!tag || !tag->itemListMap().contains("COVER ART (FRONT)")) return pic;
    ByteVector v = tag->itemListMap()["COVER ART (FRONT)"].binaryData();
    int nul = v.find('\0');
    if (nul >= 0) pic.data = v.mid(nul + 1);
    return pic;
}

Picture findPicture(TagLib::File* file) {
    using namespace TagLib;
    if (auto f = dynamic_cast<MPEG::File*>(file)) return fromId3v2(f->ID3v2Tag());
    if (auto f = dynamic_cast<RIFF::WAV::File*>(file)) return fromId3v2(f->hasID3v2Tag() ? f->ID3v2Tag() : nullptr);
    if (auto f = dynamic_cast<RIFF::AIFF::File*>(file)) return fromId3v2(f->hasID3v2Tag() ? f->tag() : nullptr);
    if (auto f = dynamic_cast<FLAC::File*>(file)) return fromFlacPictures(f->pictureList());
    if (auto f = dynamic_cast<MP4::File*>(file)) {
        Picture pic;
        if (!f->tag() || !f->tag()->contains("covr")) return pic;
        MP4::CoverArtList covers = f->tag()->item("covr").toCoverArtList();
        if (!covers.isEmpty())
            pic = {covers.front().data(), covers.front().format() == MP4::CoverArt::PNG ? "image/png" : ""};
        return pic;
    }
    if (auto x = dynamic_cast<Ogg::XiphComment*>(file->tag())) return fromFlacPictures(x->pictureList());
    if (auto f = dynamic_cast<APE::File*>(file)) return fromApe(f->APETag());
    if (auto f = dynamic_cast<WavPack::File*>(file)) return fromApe(f->APETag());
    if (auto f = dynamic_cast<MPC::File*>(file)) return fromApe(f->APETag());
    return Picture();
}

int imageType(const Picture& pic) {
    static const char png[] = {'\x89', 'P', 'N', 'G'};
    std::string mime = pic.mime;
    for (char& c : mime)
        if (c >= 'A' && c <= 'Z') c = char(c - 'A' + 'a');
    bool isPng = mime.find("png") != std::string::npos || pic.data.startsWith(ByteVector(png, 4));
    return isPng ? kImagePng : kImageJpg;
}

jobject getImageData(JNIEnv* env, jclass, jstring jpath) {
    return guarded(env, [&]() -> jobject {
        FileRef f = openFile(env, jpath, false);
        if (f.isNull()) return nullptr;
        Picture pic = findPicture(f.file());
        return newImageData(env, pic.data, imageType(pic));
    }, [&] { return newImageData(env, ByteVector(), 0); });
}

// ---- writeTag / writeLyrics ----

unsigned parseNumber(const std::string& s) {
    long long v = strtoll(s.c_str(), nullptr, 10);
    return (v < 0 || v > UINT_MAX) ? 0 : (unsigned)v;
}

void writeTag(JNIEnv* env, jclass, jstring jpath, jstring jfield, jbyteArray jdata) {
    try {
        std::string field = toUtf8(env, jfield), value = fromBytes(env, jdata);
        FileRef f = openFile(env, jpath, false);
        if (f.isNull() || !f.tag()) return;
        TagLib::Tag* t = f.tag();
        TagLib::String text(value, TagLib::String::UTF8);
        if (field == "title") t->setTitle(text);
        else if (field == "artist") t->setArtist(text);
        else if (field == "album") t->setAlbum(text);
        else if (field == "genre") t->setGenre(text);
        else if (field == "comment") t->setComment(text);
        else if (field == "track") t->setTrack(parseNumber(value));
        else if (field == "year") t->setYear(parseNumber(value));
        else return;
        f.save();
    } catch (...) {
    }
    if (env->ExceptionCheck()) env->ExceptionClear();
}

void writeLyrics(JNIEnv* env, jclass, jstring jpath, jbyteArray jdata) {
    try {
        std::string value = fromBytes(env, jdata);
        FileRef f = openFile(env, jpath, false);
        if (f.isNull()) return;
        TagLib::PropertyMap pm = f.file()->properties();
        if (value.empty()) pm.erase("LYRICS");
        else pm.replace("LYRICS", TagLib::StringList(TagLib::String(value, TagLib::String::UTF8)));
        f.file()->setProperties(pm);
        f.save();
    } catch (...) {
    }
    if (env->ExceptionCheck()) env->ExceptionClear();
}

jclass globalClass(JNIEnv* env, const char* name) {
    jclass local = env->FindClass(name);
    if (!local) return nullptr;
    jclass global = (jclass)env->NewGlobalRef(local);
    env->DeleteLocalRef(local);
    return global;
}

// jni.h declares JNINativeMethod's strings as char*.
JNINativeMethod native(const char* name, const char* signature, void* fn) {
    return {const_cast<char*>(name), const_cast<char*>(signature), fn};
}

}  // namespace

JNIEXPORT jint JNI_OnLoad(JavaVM* vm, void*) {
    JNIEnv* env = nullptr;
    if (vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    gStringClass = globalClass(env, "java/lang/String");
    gScanItemClass = globalClass(env, kScanItemClass);
    gImageDataClass = globalClass(env, kImageDataClass);
    if (!gStringClass || !gScanItemClass || !gImageDataClass) return JNI_ERR;
    gScanItemEmpty = env->GetMethodID(gScanItemClass, "<init>", "()V");
    gScanItemFull = env->GetMethodID(gScanItemClass, "<init>", "([B[B[B[B[B[B[B[B[BIILjava/lang/String;)V");
    gImageDataCtor = env->GetMethodID(gImageDataClass, "<init>", "([BI)V");
    if (!gScanItemEmpty || !gScanItemFull || !gImageDataCtor) return JNI_ERR;

    const char* item = "(Ljava/lang/String;)Lcom/norsarix/xplay/core/dto/ScanItem;";
    const JNINativeMethod methods[] = {
        native("getFiles", "(Ljava/lang/String;)[Ljava/lang/String;", (void*)getFiles),
        native("getFileProperties", "(Ljava/lang/String;)Ljava/lang/String;", (void*)getFileProperties),
        native("getTagData", item, (void*)getTagData),
        native("getFullTagData", item, (void*)getFullTagData),
        native("getImageData", "(Ljava/lang/String;)Lcom/norsarix/xplay/core/dto/ImageData;", (void*)getImageData),
        native("writeTag", "(Ljava/lang/String;Ljava/lang/String;[B)V", (void*)writeTag),
        native("writeLyrics", "(Ljava/lang/String;[B)V", (void*)writeLyrics),
    };
    jclass scanner = env->FindClass(kScannerClass);
    if (!scanner || env->RegisterNatives(scanner, methods, sizeof(methods) / sizeof(methods[0])) != 0)
        return JNI_ERR;
    env->DeleteLocalRef(scanner);
    return JNI_VERSION_1_6;
}
