// Stand-in for a Play services API key (obfuscated f2.a_2): names the API a connection is for.
package f2;

public final class a_2 {
    public final String api;

    public a_2(String api) {
        this.api = api;
    }
}
