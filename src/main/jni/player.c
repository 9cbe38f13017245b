/*
 * player.c - libplayer.so, the native audio engine behind com.norsarix.xplay.core.AudioThread.
 *
 * One global engine per process (Java keeps no handle). It opens a file with ffmpeg 5.1, decodes
 * its best audio stream, converts it with swresample to S16 interleaved (source rate, 1 or 2
 * channels), runs the 10-band EQ and the bass/treble shelves, and hands the PCM to Java through
 * AudioThread.playSound([BII)V; StopCallBack(I)V reports the end of the stream.
 *
 * Threading: the engine is guarded by eng.lock, which is never held across a call into Java.
 * Everything the getters return lives in atomics, so they never block. Units: durations and
 * positions in ms, seekTo in µs, bit rate in bit/s.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>
#include <libavutil/mem.h>
#include <libswresample/swresample.h>

#define NBANDS 10
#define F_BASS NBANDS           /* filter index of the bass low shelf */
#define F_TREBLE (NBANDS + 1)   /* filter index of the treble high shelf */
#define NFILT (NBANDS + 2)
#define BAND_Q 1.41             /* one octave */
#define BASS_HZ 100.0
#define TREBLE_HZ 10000.0

enum { PEAK, LOW_SHELF, HIGH_SHELF };

/* Process() results; Java ignores them. */
enum { P_NO_ENGINE = -2, P_ERROR = -1, P_STOPPED = 0, P_EOF = 1 };

static const double band_hz[NBANDS] = { 32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

typedef struct { double b0, b1, b2, a1, a2; int on; } Biquad;

/* The engine; every field is guarded by lock. */
static struct {
    pthread_mutex_t lock;
    unsigned gen;                 /* bumped whenever the engine is closed or replaced */
    AVFormatContext *fmt;
    AVCodecContext *dec;
    SwrContext *swr;
    AVPacket *pkt;
    AVFrame *frame;
    int stream;
    int rate, channels;           /* output format */
    enum AVSampleFormat in_fmt;   /* input format swr is set up for */
    AVChannelLayout in_layout;
    int in_rate;
    uint8_t *out;                 /* converted PCM not yet handed to Java */
    unsigned out_cap;
    int out_len, out_pos;         /* bytes */
    int64_t base_ms, frames_out;  /* position = base_ms + frames_out / rate */
    Biquad q[NFILT];              /* applied coefficients, for eng.rate */
    double h[NFILT][2][4];        /* history per filter and channel: x1 x2 y1 y2 */
} eng = { .lock = PTHREAD_MUTEX_INITIALIZER };

/* State read without the lock. */
static atomic_int is_play, pos_ms, dur_ms, rate_a, chans_a, bitrate_a;
static atomic_int eq_enabled = -1;
static atomic_int dsp_dirty = 1;                  /* applied values changed since the last design */
static _Atomic float store_eq[NBANDS], store_bass, store_treble;
static _Atomic float set_eq[NBANDS], set_bass, set_treble;

static jclass cls;
static jmethodID mid_play_sound, mid_stop_callback;

static float clampf(float v, float lo, float hi)
{
    if (isnan(v))
        return 0;
    return v < lo ? lo : v > hi ? hi : v;
}

/* ---------------------------------------------------------------- DSP */

/* RBJ cookbook biquad; a filter with 0 dB or f0 >= 0.45 fs stays off. */
static void design(Biquad *q, int type, double f0, double db, double fs)
{
    q->on = db != 0 && fs > 0 && f0 < 0.45 * fs;
    if (!q->on)
        return;
    double A = pow(10, db / 40), w = 2 * M_PI * f0 / fs, c = cos(w), s = sin(w);
    double b0, b1, b2, a0, a1, a2;
    if (type == PEAK) {
        double al = s / (2 * BAND_Q);
        b0 = 1 + al * A; b1 = -2 * c; b2 = 1 - al * A;
        a0 = 1 + al / A; a1 = -2 * c; a2 = 1 - al / A;
    } else {
        double t = sqrt(2 * A) * s;                  /* 2 sqrt(A) alpha for shelf slope 1 */
        double sg = type == LOW_SHELF ? 1 : -1;      /* the high shelf mirrors the low one */
        b0 = A * ((A + 1) - sg * (A - 1) * c + t);
        b1 = sg * 2 * A * ((A - 1) - sg * (A + 1) * c);
        b2 = A * ((A + 1) - sg * (A - 1) * c - t);
        a0 = (A + 1) + sg * (A - 1) * c + t;
        a1 = -sg * 2 * ((A - 1) + sg * (A + 1) * c);
        a2 = (A + 1) + sg * (A - 1) * c - t;
    }
    q->b0 = b0 / a0; q->b1 = b1 / a0; q->b2 = b2 / a0; q->a1 = a1 / a0; q->a2 = a2 / a0;
}

/* Recomputes all coefficients from the applied values for the engine's rate. Lock held. */
static void design_all(void)
{
    for (int b = 0; b < NBANDS; b++)
        design(&eng.q[b], PEAK, band_hz[b], atomic_load(&set_eq[b]), eng.rate);
    design(&eng.q[F_BASS], LOW_SHELF, BASS_HZ, atomic_load(&set_bass), eng.rate);
    design(&eng.q[F_TREBLE], HIGH_SHELF, TREBLE_HZ, atomic_load(&set_treble), eng.rate);
}

/* Filters S16 interleaved samples in place; does nothing when no filter applies. Lock held. */
static void dsp(int16_t *s, int frames)
{
    int use[NFILT], n = 0, ch = eng.channels, eq_on = atomic_load(&eq_enabled) == 1;

    if (atomic_exchange(&dsp_dirty, 0))
        design_all();
    for (int f = 0; f < NFILT; f++) {
        if (eng.q[f].on && (f >= NBANDS || eq_on))
            use[n++] = f;
        else
            memset(eng.h[f], 0, sizeof eng.h[f]);   /* starts clean when switched on again */
    }
    if (n == 0)
        return;
    for (int i = 0; i < frames * ch; i++) {
        double x = s[i];
        for (int k = 0; k < n; k++) {
            const Biquad *q = &eng.q[use[k]];
            double *h = eng.h[use[k]][i % ch];
            double y = q->b0 * x + q->b1 * h[0] + q->b2 * h[1] - q->a1 * h[2] - q->a2 * h[3];
            if (fabs(y) < 1e-20)
                y = 0;                               /* no denormals on silence */
            h[1] = h[0]; h[0] = x; h[3] = h[2]; h[2] = y;
            x = y;
        }
        long v = lrint(x);
        s[i] = v > INT16_MAX ? INT16_MAX : v < INT16_MIN ? INT16_MIN : (int16_t)v;
    }
}

/* ---------------------------------------------------------------- engine (lock held) */

static void close_engine(void)
{
    avcodec_free_context(&eng.dec);
    avformat_close_input(&eng.fmt);
    swr_free(&eng.swr);
    av_packet_free(&eng.pkt);
    av_frame_free(&eng.frame);
    av_channel_layout_uninit(&eng.in_layout);
    av_freep(&eng.out);
    eng.out_cap = 0;
    eng.out_len = eng.out_pos = 0;
    eng.rate = eng.channels = 0;
    eng.gen++;
    atomic_store(&rate_a, 0);
    atomic_store(&chans_a, 0);
    atomic_store(&bitrate_a, 0);
    atomic_store(&dur_ms, 0);
    atomic_store(&pos_ms, 0);
}

/* Sets up swr from the given input to the engine's output format. */
static int setup_swr(enum AVSampleFormat fmt, const AVChannelLayout *layout, int rate)
{
    AVChannelLayout in = { 0 }, out = { 0 };
    int r;

    if (layout->order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&in, layout->nb_channels);
    else if ((r = av_channel_layout_copy(&in, layout)) < 0)
        return r;
    av_channel_layout_default(&out, eng.channels);
    swr_free(&eng.swr);
    r = swr_alloc_set_opts2(&eng.swr, &out, AV_SAMPLE_FMT_S16, eng.rate, &in, fmt, rate, 0, NULL);
    if (r >= 0)
        r = swr_init(eng.swr);
    av_channel_layout_uninit(&in);
    if (r < 0)
        return r;
    eng.in_fmt = fmt;
    eng.in_rate = rate;
    av_channel_layout_uninit(&eng.in_layout);
    return av_channel_layout_copy(&eng.in_layout, layout);
}

static int open_engine(const char *path)
{
    const AVCodec *codec = NULL;
    AVStream *st;

    if (avformat_open_input(&eng.fmt, path, NULL, NULL) < 0
        || avformat_find_stream_info(eng.fmt, NULL) < 0)
        return -1;
    eng.stream = av_find_best_stream(eng.fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0);
    if (eng.stream < 0)
        return -1;
    for (unsigned i = 0; i < eng.fmt->nb_streams; i++)
        if ((int)i != eng.stream)
            eng.fmt->streams[i]->discard = AVDISCARD_ALL;
    st = eng.fmt->streams[eng.stream];
    if (!(eng.dec = avcodec_alloc_context3(codec))
        || avcodec_parameters_to_context(eng.dec, st->codecpar) < 0)
        return -1;
    eng.dec->pkt_timebase = st->time_base;
    if (avcodec_open2(eng.dec, codec, NULL) < 0 || eng.dec->sample_rate <= 0
        || eng.dec->ch_layout.nb_channels <= 0)
        return -1;

    eng.rate = eng.dec->sample_rate;
    eng.channels = eng.dec->ch_layout.nb_channels == 1 ? 1 : 2;
    if (setup_swr(eng.dec->sample_fmt, &eng.dec->ch_layout, eng.rate) < 0
        || !(eng.pkt = av_packet_alloc()) || !(eng.frame = av_frame_alloc()))
        return -1;

    int64_t br = st->codecpar->bit_rate > 0 ? st->codecpar->bit_rate
               : eng.fmt->bit_rate > 0 ? eng.fmt->bit_rate : 0;
    int64_t dur = 0;
    if (eng.fmt->duration != AV_NOPTS_VALUE && eng.fmt->duration > 0)
        dur = eng.fmt->duration / 1000;
    else if (st->duration != AV_NOPTS_VALUE && st->duration > 0)
        dur = av_rescale_q(st->duration, st->time_base, (AVRational){ 1, 1000 });
    atomic_store(&bitrate_a, br > INT32_MAX ? INT32_MAX : (int)br);
    atomic_store(&dur_ms, dur > INT32_MAX ? INT32_MAX : (int)dur);
    atomic_store(&rate_a, eng.rate);
    atomic_store(&chans_a, eng.channels);
    return 0;
}

/* Converts a decoded frame (NULL drains swr) into eng.out; returns its size in bytes or < 0. */
static int convert(AVFrame *f)
{
    int fb = eng.channels * 2, in_n = f ? f->nb_samples : 0, r;

    if (f && (f->format != eng.in_fmt || f->sample_rate != eng.in_rate
              || av_channel_layout_compare(&f->ch_layout, &eng.in_layout))
        && (r = setup_swr(f->format, &f->ch_layout, f->sample_rate)) < 0)
        return r;
    int max = swr_get_out_samples(eng.swr, in_n);
    if (max <= 0)
        return max;
    av_fast_malloc(&eng.out, &eng.out_cap, (size_t)max * fb);
    if (!eng.out)
        return AVERROR(ENOMEM);
    r = swr_convert(eng.swr, &eng.out, max, f ? (const uint8_t **)f->extended_data : NULL, in_n);
    if (r < 0)
        return r;
    eng.out_pos = 0;
    return eng.out_len = r * fb;
}

/* Fills eng.out with the next PCM; returns its size in bytes, 0 at the end (decoder and swr
 * drained) or < 0 on a read or decode error. A packet the decoder rejects as invalid is skipped. */
static int next_chunk(void)
{
    for (;;) {
        int r = avcodec_receive_frame(eng.dec, eng.frame);
        if (r == 0) {
            r = convert(eng.frame);
            av_frame_unref(eng.frame);
            if (r != 0)
                return r;
            continue;
        }
        if (r == AVERROR_EOF)
            return convert(NULL);
        if (r == AVERROR_INVALIDDATA)
            continue;
        if (r != AVERROR(EAGAIN))
            return r;
        r = av_read_frame(eng.fmt, eng.pkt);
        if (r < 0) {
            if (r != AVERROR_EOF && !(eng.fmt->pb && avio_feof(eng.fmt->pb)))
                return r;
            r = avcodec_send_packet(eng.dec, NULL);   /* start draining */
            if (r < 0 && r != AVERROR_EOF)
                return r;
            continue;
        }
        r = eng.pkt->stream_index == eng.stream ? avcodec_send_packet(eng.dec, eng.pkt) : 0;
        av_packet_unref(eng.pkt);
        if (r < 0 && r != AVERROR_INVALIDDATA)
            return r;
    }
}

/* Drops everything buffered after a seek or an open; the position becomes ms. */
static void reset_stream(int64_t ms)
{
    eng.out_len = eng.out_pos = 0;
    eng.base_ms = ms;
    eng.frames_out = 0;
    memset(eng.h, 0, sizeof eng.h);
    atomic_store(&pos_ms, (int)ms);
}

/* ---------------------------------------------------------------- JNI natives */

/* Java string to standard UTF-8 (GetStringUTFChars would give modified UTF-8); free() it. */
static char *utf8_path(JNIEnv *env, jstring s)
{
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    char *p = u ? malloc((size_t)n * 3 + 1) : NULL, *o = p;

    for (jsize i = 0; p && i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        else if (c >= 0xD800 && c < 0xE000)
            c = '?';                                  /* lone surrogate, as Java encodes it */
        if (c < 0x80) {
            *o++ = c;
        } else if (c < 0x800) {
            *o++ = 0xC0 | c >> 6;
            *o++ = 0x80 | (c & 0x3F);
        } else if (c < 0x10000) {
            *o++ = 0xE0 | c >> 12;
            *o++ = 0x80 | (c >> 6 & 0x3F);
            *o++ = 0x80 | (c & 0x3F);
        } else {
            *o++ = 0xF0 | c >> 18;
            *o++ = 0x80 | (c >> 12 & 0x3F);
            *o++ = 0x80 | (c >> 6 & 0x3F);
            *o++ = 0x80 | (c & 0x3F);
        }
    }
    if (p)
        *o = 0;
    if (u)
        (*env)->ReleaseStringChars(env, s, u);
    return p;
}

static void JNICALL Initffmpeg(JNIEnv *env, jobject thiz)
{
    av_log_set_level(AV_LOG_QUIET);
    atomic_store(&is_play, 0);
}

static jint JNICALL InitEngine(JNIEnv *env, jobject thiz, jstring path)
{
    char *p = path ? utf8_path(env, path) : NULL;
    int r;

    pthread_mutex_lock(&eng.lock);
    close_engine();
    r = p ? open_engine(p) : -1;
    if (r < 0) {
        close_engine();
    } else {
        design_all();
        reset_stream(0);
    }
    pthread_mutex_unlock(&eng.lock);
    free(p);
    return r < 0 ? 1 : 0;
}

static void JNICALL ReleaseEngine(JNIEnv *env, jobject thiz)
{
    atomic_store(&is_play, 0);
    pthread_mutex_lock(&eng.lock);
    close_engine();
    pthread_mutex_unlock(&eng.lock);
}

static jint JNICALL getSampleRate(JNIEnv *env, jobject thiz) { return atomic_load(&rate_a); }
static jint JNICALL getChannels(JNIEnv *env, jobject thiz) { return atomic_load(&chans_a); }
static jint JNICALL getBytesPerSample(JNIEnv *env, jobject thiz) { return 2; }
static jint JNICALL getBitRate(JNIEnv *env, jobject thiz) { return atomic_load(&bitrate_a); }
static jint JNICALL getNativeDuration(JNIEnv *env, jobject thiz) { return atomic_load(&dur_ms); }
static jint JNICALL getCurrentPosition(JNIEnv *env, jobject thiz) { return atomic_load(&pos_ms); }
static void JNICALL setIsPlay(JNIEnv *env, jobject thiz, jint v) { atomic_store(&is_play, v); }
static jint JNICALL getIsPlay(JNIEnv *env, jobject thiz) { return atomic_load(&is_play); }
static void JNICALL onBuffered(JNIEnv *env, jobject thiz) { }

/* v is in µs, a long, so any position of the file fits; it is clamped to the file. */
static void JNICALL seekTo(JNIEnv *env, jobject thiz, jlong v)
{
    int64_t us = v, dur_us = (int64_t)atomic_load(&dur_ms) * 1000;

    if (us < 0)
        us = 0;
    if (dur_us > 0 && us > dur_us)
        us = dur_us;
    pthread_mutex_lock(&eng.lock);
    if (eng.fmt) {
        int64_t ts = us;
        if (eng.fmt->start_time != AV_NOPTS_VALUE)
            ts += eng.fmt->start_time;
        if (avformat_seek_file(eng.fmt, -1, INT64_MIN, ts, INT64_MAX, 0) >= 0) {
            avcodec_flush_buffers(eng.dec);
            swr_init(eng.swr);                        /* drops anything swr buffered */
            reset_stream(us / 1000);
        }
    }
    pthread_mutex_unlock(&eng.lock);
}

static jint JNICALL Process(JNIEnv *env, jobject thiz, jbyteArray buf)
{
    jsize len = buf ? (*env)->GetArrayLength(env, buf) : 0;
    int status = P_STOPPED;

    pthread_mutex_lock(&eng.lock);
    unsigned gen = eng.gen;
    while (atomic_load(&is_play) == 1) {
        int fb = eng.channels * 2, cap = fb ? len - len % fb : 0;
        if (!eng.fmt || cap <= 0) {
            status = P_NO_ENGINE;
            break;
        }
        if (eng.out_pos == eng.out_len) {
            int r = next_chunk();
            if (r <= 0) {
                status = r == 0 ? P_EOF : P_ERROR;
                break;
            }
        }
        int n = eng.out_len - eng.out_pos;
        if (n > cap)
            n = cap;
        dsp((int16_t *)(eng.out + eng.out_pos), n / fb);
        (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)(eng.out + eng.out_pos));
        eng.out_pos += n;
        eng.frames_out += n / fb;
        atomic_store(&pos_ms, (int)(eng.base_ms + eng.frames_out * 1000 / eng.rate));

        pthread_mutex_unlock(&eng.lock);
        (*env)->CallVoidMethod(env, thiz, mid_play_sound, buf, n, atomic_load(&is_play));
        if ((*env)->ExceptionCheck(env))
            return P_ERROR;
        pthread_mutex_lock(&eng.lock);
        if (eng.gen != gen)
            break;                                    /* engine released or replaced meanwhile */
    }
    pthread_mutex_unlock(&eng.lock);

    /* isPlay stays 1 at the end; a user stop that raced the end gets no callback */
    if ((status == P_EOF || status == P_ERROR) && atomic_load(&is_play) == 1)
        (*env)->CallVoidMethod(env, thiz, mid_stop_callback, status == P_EOF ? 1 : 0);
    return status;
}

static void JNICALL storeEqLevel(JNIEnv *env, jobject thiz, jint band, jfloat db)
{
    if (band >= 0 && band < NBANDS)
        atomic_store(&store_eq[band], clampf(db, -15, 15));
}

static jfloat JNICALL getEqLevel(JNIEnv *env, jobject thiz, jint band)
{
    return band >= 0 && band < NBANDS ? atomic_load(&store_eq[band]) : 0;
}

static void JNICALL setEqLevel(JNIEnv *env, jobject thiz, jint band, jfloat db)
{
    if (band >= 0 && band < NBANDS) {
        atomic_store(&set_eq[band], clampf(db, -15, 15));
        atomic_store(&dsp_dirty, 1);
    }
}

static void JNICALL storeBassBoostValue(JNIEnv *env, jobject thiz, jfloat db)
{
    atomic_store(&store_bass, clampf(db, 0, 15));
}

static jfloat JNICALL getBassBoostValue(JNIEnv *env, jobject thiz) { return atomic_load(&store_bass); }

static void JNICALL setBassBoostValue(JNIEnv *env, jobject thiz, jfloat db)
{
    atomic_store(&set_bass, clampf(db, 0, 15));
    atomic_store(&dsp_dirty, 1);
}

static void JNICALL storeTrebleBoostValue(JNIEnv *env, jobject thiz, jfloat db)
{
    atomic_store(&store_treble, clampf(db, 0, 15));
}

static jfloat JNICALL getTrebleBoostValue(JNIEnv *env, jobject thiz) { return atomic_load(&store_treble); }

static void JNICALL setTrebleBoostValue(JNIEnv *env, jobject thiz, jfloat db)
{
    atomic_store(&set_treble, clampf(db, 0, 15));
    atomic_store(&dsp_dirty, 1);
}

static void JNICALL setNativeEqEnabled(JNIEnv *env, jobject thiz, jint v) { atomic_store(&eq_enabled, v); }
static jint JNICALL getNativeEqEnabled(JNIEnv *env, jobject thiz) { return atomic_load(&eq_enabled); }

static const JNINativeMethod methods[] = {
    { "Initffmpeg", "()V", (void *)Initffmpeg },
    { "InitEngine", "(Ljava/lang/String;)I", (void *)InitEngine },
    { "ReleaseEngine", "()V", (void *)ReleaseEngine },
    { "getSampleRate", "()I", (void *)getSampleRate },
    { "getChannels", "()I", (void *)getChannels },
    { "getBytesPerSample", "()I", (void *)getBytesPerSample },
    { "getBitRate", "()I", (void *)getBitRate },
    { "getNativeDuration", "()I", (void *)getNativeDuration },
    { "getCurrentPosition", "()I", (void *)getCurrentPosition },
    { "seekTo", "(J)V", (void *)seekTo },
    { "setIsPlay", "(I)V", (void *)setIsPlay },
    { "getIsPlay", "()I", (void *)getIsPlay },
    { "onBuffered", "()V", (void *)onBuffered },
    { "Process", "([B)I", (void *)Process },
    { "storeEqLevel", "(IF)V", (void *)storeEqLevel },
    { "getEqLevel", "(I)F", (void *)getEqLevel },
    { "setEqLevel", "(IF)V", (void *)setEqLevel },
    { "storeBassBoostValue", "(F)V", (void *)storeBassBoostValue },
    { "getBassBoostValue", "()F", (void *)getBassBoostValue },
    { "setBassBoostValue", "(F)V", (void *)setBassBoostValue },
    { "storeTrebleBoostValue", "(F)V", (void *)storeTrebleBoostValue },
    { "getTrebleBoostValue", "()F", (void *)getTrebleBoostValue },
    { "setTrebleBoostValue", "(F)V", (void *)setTrebleBoostValue },
    { "setNativeEqEnabled", "(I)V", (void *)setNativeEqEnabled },
    { "getNativeEqEnabled", "()I", (void *)getNativeEqEnabled },
};

/* Runs in System.loadLibrary, so FindClass uses AudioThread's class loader; a name or descriptor
 * mismatch fails the load. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass c;

    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK
        || !(c = (*env)->FindClass(env, "com/norsarix/xplay/core/AudioThread"))
        || !(mid_play_sound = (*env)->GetMethodID(env, c, "playSound", "([BII)V"))
        || !(mid_stop_callback = (*env)->GetMethodID(env, c, "StopCallBack", "(I)V"))
        || (*env)->RegisterNatives(env, c, methods, sizeof methods / sizeof methods[0]) != 0
        || !(cls = (*env)->NewGlobalRef(env, c)))
        return JNI_ERR;
    (*env)->DeleteLocalRef(env, c);
    return JNI_VERSION_1_6;
}
