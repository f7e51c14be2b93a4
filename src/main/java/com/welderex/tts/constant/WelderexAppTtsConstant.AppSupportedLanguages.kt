/*
 * Declares a marker annotation with no members, kept only in source.
 */
package com.welderex.tts.constant

@Retention(AnnotationRetention.SOURCE)
annotation class AppSupportedLanguages
