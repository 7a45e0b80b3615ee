package de.pelravan.starter.model;

/**
 * A value whose label is read from the message bundle under its translation key.
 */
public interface Translatable {

	String getTranslationKey();
}
