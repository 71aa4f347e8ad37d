package club.brivoza.app;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG = "club.brivoza.app.permission.RECEIVE_MSG";
  }
}
