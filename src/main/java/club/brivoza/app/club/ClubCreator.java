package club.brivoza.app.club;

import com.ch.chui.custom.AppBaseCreator;

public class ClubCreator extends AppBaseCreator<ClubManager, ClubController, ClubFlow> {

  private static ClubCreator sInstance = new ClubCreator();

  @Override
  protected ClubManager createDefaultManager() {
    return new ClubManager();
  }

  @Override
  protected ClubController createDefaultController() {
    return new ClubController();
  }

  @Override
  protected ClubFlow createDefaultFlow() {
    return new ClubFlow();
  }

  public final static ClubManager getAppManager() {
    return sInstance.getManager();
  }

  public final static ClubController getAppController() {
    return sInstance.getController();
  }

  public final static ClubFlow getAppFlow() {
    return sInstance.getFlow();
  }

  public static void setClubFlow(ClubFlow clubFlow) {
    sInstance.setCustomFlow(clubFlow);
  }

  public static void setPatcherController(ClubController clubController) {
    sInstance.setCustomController(clubController);
  }

  public static void setPatcherManager(ClubManager clubManager) {
    sInstance.setCustomManager(clubManager);
  }
}
