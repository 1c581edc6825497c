/*
 * Extends the base startup with data, device and RTK setup that depends on the storage folder
 * chosen in BaseApp. After super.onCreate it initializes BCLogSystem and then the repository. Next
 * it initializes Device and RTK, which share one coordinate-system notifier, and finally routes
 * chart axis values through the configured distance unit. startCoordinatorSystemMonitor starts
 * that notifier at most once.
 */
package com.solravo;

import android.util.Log;

import cn.liuyanbing.surveyor.AppConfig;

import com.solravo.autounit.DistanceConverter;
import com.solravo.data.database.DBQueryConstant;
import com.solravo.data.database.KeyValueDb;
import com.solravo.data.database.ProjectDb;
import com.solravo.data.surveyor.designdata.project.ProjectRecord;
import com.solravo.device.Device;
import com.solravo.device.DeviceProgressDialogBuilderImpl;
import com.solravo.log.BCLogSystem;
import com.solravo.path.PathManager;
import com.solravo.repository.RepositoryModule;
import com.solravo.rtk.command.RTK;
import com.solravo.utils.CoordinatorSystemNotifierImpl;
import com.solravo.utils.ThreadPoolUtil;
import com.hjq.permissions.XXPermissions;

import lecho.hellocharts.AxisScaleController;

public abstract class RepositoryBaseApp extends BaseApp {

  /**
   * Guards startCoordinatorSystemMonitor so the notifier's monitor is started at most once.
   */
  private boolean mCoordinatorSystemMonitorStarted = false;
  /**
   * Shared by Device and RTK so both report to the same notifier.
   */
  private final CoordinatorSystemNotifierImpl coordinatorSystemNotifier = new CoordinatorSystemNotifierImpl();

  @Override
  public void onCreate() {
    super.onCreate();
    BCLogSystem.init(getApplicationContext());//a.init logSystem

    // When data goes to external storage but all-files access is not granted, both the folder
    // switch and RepositoryModule.init are skipped.
    if(!PathManager.useExternalStorageSaveData(this) || XXPermissions.isGranted(this, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"})){
      if(PathManager.useExternalStorageSaveData(this)){
        String folderName = externalStorageFolderName();
        // The default externalStorageFolderName returns an empty name, so an app that stores data
        // externally must override it or startup throws.
        if(folderName.isEmpty()){
          throw new RuntimeException("externalStorageFolderName() must return a valid folder name");
        }
        PathManager.useExternalStorageFolderSaveDataAfterGetExternalStoragePermission(this, folderName);
      }

      //b.init repository
      RepositoryModule.init(getApplicationContext());
    }

    Log.d("__test___load", "Device.init-start");

    //c.init device
    Device.init(DeviceProgressDialogBuilderImpl.builder(), coordinatorSystemNotifier, coordinateSystem -> {
      // Coordinate-system changes are written to the current project on a pool thread: the project
      // id comes from KeyValueDb, and if no Project row matches, nothing is saved.
      ThreadPoolUtil.execute(() -> {
        String currentProjectId = KeyValueDb.currentProjectId();
        ProjectRecord currentProject =ProjectDb.getInstance().rawQueryData(DBQueryConstant.findById("Project", currentProjectId));
        if(currentProject != null){
          currentProject.coordinateSystem = coordinateSystem;
          ProjectDb.getInstance().save(currentProject);
        }
      });
    });

    RTK.init(coordinatorSystemNotifier);

    Log.d("__test___load", "Device.init-end");

    // Axis values are taken as metres and converted to the unit AppConfig reports at each call, so
    // a unit change applies without resetting the delegate.
    AxisScaleController.instance.setScaleDelegate(v->{
      return DistanceConverter.convertFromMetre(AppConfig.instance.distanceUnit(), v);
    });
  }

  public void startCoordinatorSystemMonitor(){
    if(mCoordinatorSystemMonitorStarted){
      return;
    }
    mCoordinatorSystemMonitorStarted = true;
    coordinatorSystemNotifier.startMonitor();
  }

  @Override
  public boolean isLandscape() {
    // Reads Device.getInstance, so it is valid only after Device.init has run in onCreate.
    return Device.getInstance().isLandscape;
  }

  /**
   * Override when data is stored externally; see the check in onCreate.
   */
  protected String externalStorageFolderName(){
    return "";
  }
}
