/*
 * Stand-in for LeImageJni, the native side of CLeImageEncoder: EncodeBufferC turns an NV21
 * (YVU420sp) preview frame into JPEG bytes through Debian's libjpeg-turbo.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>

#define COLOR_YUV420SP 11
#define COLOR_YVU420SP 12
#define ENCODE_JPEG 1
#define JPEG_QUALITY 90

JNIEXPORT jlong JNICALL Java_com_lenovo_scg_LeImageJI_CLeImageEncoder_ConstructC(JNIEnv *env, jobject thiz)
{
	struct jpeg_compress_struct *cinfo = calloc(1, sizeof(*cinfo));
	struct jpeg_error_mgr *jerr = calloc(1, sizeof(*jerr));
	cinfo->err = jpeg_std_error(jerr);
	jpeg_create_compress(cinfo);
	return (jlong)(intptr_t)cinfo;
}

JNIEXPORT void JNICALL Java_com_lenovo_scg_LeImageJI_CLeImageEncoder_DestructC(JNIEnv *env, jobject thiz, jlong handle)
{
	struct jpeg_compress_struct *cinfo = (struct jpeg_compress_struct *)(intptr_t)handle;
	struct jpeg_error_mgr *jerr = cinfo->err;
	jpeg_destroy_compress(cinfo);
	free(jerr);
	free(cinfo);
}

JNIEXPORT jbyteArray JNICALL Java_com_lenovo_scg_LeImageJI_CLeImageEncoder_EncodeBufferC(JNIEnv *env, jobject thiz,
		jlong handle, jbyteArray src, jint w, jint h, jint type, jint encode)
{
	struct jpeg_compress_struct *cinfo = (struct jpeg_compress_struct *)(intptr_t)handle;
	if (cinfo == NULL || src == NULL || encode != ENCODE_JPEG || w <= 0 || h <= 0
			|| (type != COLOR_YVU420SP && type != COLOR_YUV420SP)
			|| (*env)->GetArrayLength(env, src) < w * h * 3 / 2) {
		return NULL;
	}
	/* In NV21 each 2x2 block shares one V,U pair after the Y plane; NV12 stores U first. */
	int vFirst = (type == COLOR_YVU420SP);
	unsigned char *yuv = (unsigned char *)(*env)->GetByteArrayElements(env, src, NULL);
	unsigned char *chroma = yuv + w * h;
	unsigned char *row = malloc(w * 3);
	unsigned char *out = NULL;
	unsigned long outSize = 0;

	jpeg_mem_dest(cinfo, &out, &outSize);
	cinfo->image_width = w;
	cinfo->image_height = h;
	cinfo->input_components = 3;
	cinfo->in_color_space = JCS_YCbCr;
	jpeg_set_defaults(cinfo);
	jpeg_set_quality(cinfo, JPEG_QUALITY, TRUE);
	jpeg_start_compress(cinfo, TRUE);
	while (cinfo->next_scanline < cinfo->image_height) {
		int r = cinfo->next_scanline;
		unsigned char *pair = chroma + (r / 2) * w;
		for (int c = 0; c < w; c++) {
			unsigned char *p = pair + (c & ~1);
			row[c * 3] = yuv[r * w + c];
			row[c * 3 + 1] = vFirst ? p[1] : p[0];
			row[c * 3 + 2] = vFirst ? p[0] : p[1];
		}
		JSAMPROW rows[1] = { row };
		jpeg_write_scanlines(cinfo, rows, 1);
	}
	jpeg_finish_compress(cinfo);
	free(row);
	(*env)->ReleaseByteArrayElements(env, src, (jbyte *)yuv, JNI_ABORT);

	jbyteArray result = (*env)->NewByteArray(env, outSize);
	(*env)->SetByteArrayRegion(env, result, 0, outSize, (jbyte *)out);
	free(out);
	return result;
}
