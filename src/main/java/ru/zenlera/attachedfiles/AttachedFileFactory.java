package ru.zenlera.attachedfiles;

/**
 * Фабрика вложений: вид вложения определяется по расширению файла
 */
public class AttachedFileFactory {

    /**
     * @param path путь к файлу относительно рабочей копии репозитория с аттачами, "заявка/файл"
     * @return вложение, или null для неизвестного расширения
     */
    public static AttachedFile getAttachedFile(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1);
        switch (extension) {
            case AttachedFile.PACKAGE:
            case AttachedFile.SQLPLUS:
            case AttachedFile.WEB:
                return new AttachedFile(path, extension);
            default:
                return null;
        }
    }
}
