/*
 * Application subclass that adds no members to its common base class.
 */
package jp.co.albetro.faceapp.love_affair;

public class App extends jp.co.albetro.faceapp.common.App {
}
