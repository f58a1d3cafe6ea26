/*
 * Stand-in for the audio modem native libraries (libac_tx, libac_rx), which the maker ships
 * and which can't be had. It is a plain binary FSK modem, built twice by the project's build:
 * with AC_TX as libac_tx for com.samsung.ac.Services.Transmitter, and with AC_RX as libac_rx for
 * Receiver (each library holds only its own side, so that the JVM binds each native to one).
 *
 * Signal: 16-bit little-endian PCM, 44.1 kHz mono. One bit lasts 147 samples (300 bit/s);
 * 0 is a 3000 Hz tone and 1 a 4500 Hz tone, each a whole number of cycles per bit.
 * Object: 16 preamble bits 1010..., the sync byte 0x7E, the object type, the text length,
 * the text bytes and a checksum (the sum of type, length and text, modulo 256); each byte goes
 * out least significant bit first. The transmitter repeats lead silence, object and a pause.
 * The receiver waits for silence, takes the next sound as the start of an object, decides each
 * bit by the tones' energies (Goertzel), and checks preamble, sync and checksum.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE 44100
#define BIT_SAMPLES 147
#define FREQ_0 3000.0
#define FREQ_1 4500.0
#define AMPLITUDE 12000.0
#define PREAMBLE_BITS 16
#define SYNC_BYTE 0x7E
#define LEAD_SAMPLES 4410     /* 0.1 s of silence before the object */
#define PAUSE_SAMPLES 22050   /* 0.5 s of silence after it */
#define SILENCE_LEVEL 1000    /* samples below this are silence */
#define MAX_TEXT 255

/* ---- transmitter ---- */
#ifdef AC_TX

static short *tx_pcm = NULL;
static long tx_length = 0;
static long tx_position = 0;

static long put_bit(short *pcm, long at, int bit) {
    double freq = bit ? FREQ_1 : FREQ_0;
    for (int i = 0; i < BIT_SAMPLES; i++) {
        pcm[at + i] = (short) (AMPLITUDE * sin(2.0 * M_PI * freq * i / SAMPLE_RATE));
    }
    return at + BIT_SAMPLES;
}

static long put_byte(short *pcm, long at, int value) {
    for (int b = 0; b < 8; b++) {
        at = put_bit(pcm, at, (value >> b) & 1);
    }
    return at;
}

static void tx_free(void) {
    free(tx_pcm);
    tx_pcm = NULL;
    tx_length = 0;
    tx_position = 0;
}

JNIEXPORT jboolean JNICALL Java_com_samsung_ac_Services_Transmitter_txInit(JNIEnv *env, jobject self,
        jint objectType, jstring object, jint bufSize, jstring musicFile, jint psychoLevel, jint volume) {
    if (object == NULL) {
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, object, NULL);
    if (text == NULL) {
        return JNI_FALSE;
    }
    int length = (int) strlen(text);
    if (length > MAX_TEXT) {
        (*env)->ReleaseStringUTFChars(env, object, text);
        return JNI_FALSE;
    }
    tx_free();
    long bits = PREAMBLE_BITS + 8L * (4 + length);
    tx_length = LEAD_SAMPLES + bits * BIT_SAMPLES + PAUSE_SAMPLES;
    tx_pcm = calloc(tx_length, sizeof(short));
    if (tx_pcm == NULL) {
        (*env)->ReleaseStringUTFChars(env, object, text);
        tx_length = 0;
        return JNI_FALSE;
    }
    long at = LEAD_SAMPLES;
    for (int i = 0; i < PREAMBLE_BITS; i++) {
        at = put_bit(tx_pcm, at, (i + 1) & 1);
    }
    int sum = (objectType & 0xFF) + length;
    at = put_byte(tx_pcm, at, SYNC_BYTE);
    at = put_byte(tx_pcm, at, objectType & 0xFF);
    at = put_byte(tx_pcm, at, length);
    for (int i = 0; i < length; i++) {
        sum += (unsigned char) text[i];
        at = put_byte(tx_pcm, at, (unsigned char) text[i]);
    }
    put_byte(tx_pcm, at, sum & 0xFF);
    (*env)->ReleaseStringUTFChars(env, object, text);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_samsung_ac_Services_Transmitter_txGetFrame(JNIEnv *env, jobject self,
        jbyteArray frame) {
    jsize size = (*env)->GetArrayLength(env, frame);
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    for (jsize i = 0; i + 1 < size; i += 2) {
        short sample = 0;
        if (tx_length > 0) {
            sample = tx_pcm[tx_position];
            tx_position = (tx_position + 1) % tx_length;
        }
        bytes[i] = (jbyte) (sample & 0xFF);
        bytes[i + 1] = (jbyte) ((sample >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, frame, bytes, 0);
}

JNIEXPORT void JNICALL Java_com_samsung_ac_Services_Transmitter_txDestroy(JNIEnv *env, jobject self) {
    tx_free();
}

#endif

/* ---- receiver ---- */
#ifdef AC_RX

enum rx_state { RX_WAIT_SILENCE, RX_WAIT_SOUND, RX_BITS };

static enum rx_state rx_state = RX_WAIT_SILENCE;
static long rx_quiet = 0;
static short rx_window[BIT_SAMPLES];
static int rx_filled = 0;
static int rx_bit_count = 0;
static unsigned char rx_bytes[4 + MAX_TEXT];
static int rx_type = 0;
static char rx_text[MAX_TEXT + 1];

static double goertzel(const short *samples, double freq) {
    double coeff = 2.0 * cos(2.0 * M_PI * freq / SAMPLE_RATE), s1 = 0, s2 = 0;
    for (int i = 0; i < BIT_SAMPLES; i++) {
        double s0 = samples[i] + coeff * s1 - s2;
        s2 = s1;
        s1 = s0;
    }
    return s1 * s1 + s2 * s2 - coeff * s1 * s2;
}

static void rx_reset(void) {
    rx_state = RX_WAIT_SILENCE;
    rx_quiet = 0;
    rx_filled = 0;
    rx_bit_count = 0;
}

/* Takes one decided bit; returns the object type once a whole object checks out, else 0. */
static int rx_take_bit(int bit) {
    int n = rx_bit_count++;
    if (n < PREAMBLE_BITS) {
        if (bit != ((n + 1) & 1)) {
            rx_reset();
        }
        return 0;
    }
    n -= PREAMBLE_BITS;
    if (n % 8 == 0) {
        rx_bytes[n / 8] = 0;
    }
    rx_bytes[n / 8] |= bit << (n % 8);
    if (n % 8 != 7) {
        return 0;
    }
    int index = n / 8;
    if (index == 0 && rx_bytes[0] != SYNC_BYTE) {
        rx_reset();
        return 0;
    }
    if (index < 2 || index != 3 + rx_bytes[2]) {
        return 0;
    }
    int length = rx_bytes[2], sum = rx_bytes[1] + length;
    for (int i = 0; i < length; i++) {
        sum += rx_bytes[3 + i];
    }
    int type = 0;
    if ((sum & 0xFF) == rx_bytes[3 + length] && rx_bytes[1] != 0) {
        memcpy(rx_text, &rx_bytes[3], length);
        rx_text[length] = '\0';
        type = rx_bytes[1];
        rx_type = type;
    }
    rx_reset();
    return type;
}

JNIEXPORT jboolean JNICALL Java_com_samsung_ac_Services_Receiver_rxInit(JNIEnv *env, jobject self) {
    rx_reset();
    rx_type = 0;
    rx_text[0] = '\0';
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_samsung_ac_Services_Receiver_rxSetData(JNIEnv *env, jobject self,
        jbyteArray data, jint length) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int found = 0;
    for (jint i = 0; i + 1 < length; i += 2) {
        short sample = (short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8));
        int loud = abs(sample) >= SILENCE_LEVEL;
        if (rx_state == RX_WAIT_SILENCE) {
            rx_quiet = loud ? 0 : rx_quiet + 1;
            if (rx_quiet >= BIT_SAMPLES) {
                rx_state = RX_WAIT_SOUND;
            }
            continue;
        }
        if (rx_state == RX_WAIT_SOUND) {
            if (!loud) {
                continue;
            }
            /* the tone starts at phase 0, so the first loud sample lies a sample or two in */
            rx_state = RX_BITS;
            rx_window[0] = 0;
            rx_filled = 1;
        }
        rx_window[rx_filled++] = sample;
        if (rx_filled == BIT_SAMPLES) {
            rx_filled = 0;
            double e0 = goertzel(rx_window, FREQ_0), e1 = goertzel(rx_window, FREQ_1);
            int type = rx_take_bit(e1 > e0);
            if (type != 0) {
                found = type;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return found;
}

JNIEXPORT jstring JNICALL Java_com_samsung_ac_Services_Receiver_rxGetObject(JNIEnv *env, jobject self) {
    return rx_type == 0 ? NULL : (*env)->NewStringUTF(env, rx_text);
}

JNIEXPORT void JNICALL Java_com_samsung_ac_Services_Receiver_rxDestroy(JNIEnv *env, jobject self) {
    rx_reset();
}
#endif
