package ru.zenlera.attachedfiles.objects;

/**
 * Веб-архив из вложения .war
 */
public class WebAttached {
}
