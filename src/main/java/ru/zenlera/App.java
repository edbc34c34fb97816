/*
 * Reads a database alias and an issue key from the first two arguments, prints both, and deploys
 * that issue's attachments.
 */
package ru.zenlera;

public class App {
    public static void main( String[] args ) {
        String dbTns = args[0];
        String issue = args[1];
        System.out.println("База: " + dbTns);
        System.out.println("Заявка : " + issue);
        DeployTest deployTest = new DeployTest(dbTns,issue);
        deployTest.deployAttached();
    }
}
