/*
 * Stand-in for LeCSC, LeImage and sccodec: the app loads these libraries but calls nothing in
 * them, so each is built from this empty source.
 */
