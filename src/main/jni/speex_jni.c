/*
 * The native side of com.syvero.toon.speex.Speex: narrowband Speex over the system's libspeex.
 * One encoder and one decoder per process, made by the first open(); the recorder encodes and the
 * player decodes, each on its own thread, one frame (160 samples, 8 kHz) at a time.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

#define MAX_FRAME 640
#define MAX_BYTES 200

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int opened = 0;
static SpeexBits ebits, dbits;
static void *enc_state;
static void *dec_state;
static int enc_frame_size;
static int dec_frame_size;

/* compression is the encoder's quality, 0..10. Opening again keeps the codec already open. */
JNIEXPORT jint JNICALL Java_com_syvero_toon_speex_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;
	pthread_mutex_lock(&lock);
	if (!opened) {
		speex_bits_init(&ebits);
		speex_bits_init(&dbits);
		enc_state = speex_encoder_init(&speex_nb_mode);
		dec_state = speex_decoder_init(&speex_nb_mode);
		speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
		speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);
		opened = 1;
	}
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	pthread_mutex_unlock(&lock);
	return 0;
}

/*
 * Encodes size samples of lin from offset (whole frames; a short tail is padded with silence) into
 * encoded and returns the number of bytes written.
 */
JNIEXPORT jint JNICALL Java_com_syvero_toon_speex_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin,
		jint offset, jbyteArray encoded, jint size)
{
	jshort buffer[MAX_FRAME];
	char output[MAX_BYTES];
	jsize available = (*env)->GetArrayLength(env, lin);
	jsize room = (*env)->GetArrayLength(env, encoded);
	int frames, i, j, n, bytes;

	if (!opened || size <= 0 || offset < 0 || offset + size > available) {
		return 0;
	}
	frames = (size - 1) / enc_frame_size + 1;
	speex_bits_reset(&ebits);
	for (i = 0; i < frames; i++) {
		n = size - i * enc_frame_size;
		if (n > enc_frame_size) {
			n = enc_frame_size;
		}
		(*env)->GetShortArrayRegion(env, lin, offset + i * enc_frame_size, n, buffer);
		for (j = n; j < enc_frame_size; j++) {
			buffer[j] = 0;
		}
		speex_encode_int(enc_state, buffer, &ebits);
	}
	bytes = speex_bits_write(&ebits, output, room < MAX_BYTES ? room : MAX_BYTES);
	(*env)->SetByteArrayRegion(env, encoded, 0, bytes, (jbyte *) output);
	return bytes;
}

/* Decodes the first size bytes of encoded (one frame) into lin and returns the samples written. */
JNIEXPORT jint JNICALL Java_com_syvero_toon_speex_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded,
		jshortArray lin, jint size)
{
	char input[MAX_BYTES];
	jshort output[MAX_FRAME];

	if (!opened || size <= 0 || size > MAX_BYTES || size > (*env)->GetArrayLength(env, encoded)
			|| (*env)->GetArrayLength(env, lin) < dec_frame_size) {
		return 0;
	}
	(*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) input);
	speex_bits_read_from(&dbits, input, size);
	if (speex_decode_int(dec_state, &dbits, output) != 0) {
		return 0;
	}
	(*env)->SetShortArrayRegion(env, lin, 0, dec_frame_size, output);
	return dec_frame_size;
}
