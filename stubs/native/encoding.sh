#!/bin/sh
# Stand-in for libencoding.so, the encoder binary the app runs from its native library folder:
# it passes its arguments to Debian's ffmpeg.
exec ffmpeg -nostdin "$@"
