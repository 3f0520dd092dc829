/* Stand-in for the missing native library libtool.so (com.mx.garrano.utils.Tool); filled in by the native-codec work. */
#include <jni.h>
