/*
 * Runs one of many unrelated background or UI actions, chosen by an integer task type, on two
 * objects held in target and payload. A caller builds it with a type code and two objects, then
 * hands it to a thread, handler or dispatcher; run() casts both objects to the types its branch
 * expects, so a mismatched pair fails with ClassCastException when it runs. The three largest
 * branches live in private helpers: buffering or storing a battery record, closing out a traffic
 * measurement and reporting it, and routing a cloud command to its handlers. Only target is
 * mutable, because branch 12 swaps in each next queued runnable before running again.
 */
package unnamed;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.CookieMonitorStat;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;

import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.byted.cast.common.ContextManager;
import com.byted.cast.common.PreferenceUtils;
import com.byted.cast.common.api.ICastSource;
import com.byted.cast.common.source.ServiceInfo;
import com.byted.cast.common.utils.DLNAOptionUtils;
import com.byted.cast.common.utils.GsonUtils;
import com.bytedance.android.monitor.webview.ITTLiveWebViewMonitorHelper;
import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;
import com.google.android.material.R;
import com.google.android.material.datepicker.DateFormatTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;
import com.ss.cast.discovery.mdns.NsdService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpCookie;
import java.text.DateFormat;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Each constructor must pair the type code with the object types its branch in run() casts to;
 * nothing checks this when the task is built.
 */
public final class RunnableTask implements Runnable {
   /**
    * Selects the switch branch in run(); any value without its own case, including negatives,
    * falls to the default branch, which starts a log file observer.
    */
   public final int taskType;
   /**
    * The object a branch acts on, such as a record, URL, view or runnable; non-final only because
    * branch 12 replaces it with each next task.
    */
   public Object target;
   /**
    * The owning or context object for the action, such as a recorder, monitor, queue or
    * controller.
    */
   public final Object payload;

   /**
    * Stores both objects as given, with no null or type check.
    */
   public RunnableTask(int taskType, Object target, Object payload) {
      this.taskType = taskType;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Uses the record in target and the recorder in payload. When the recorder does not report in
    * the main process and the monitor is enabled, the record only gets the recorder's process tag
    * and is queued in memory. Otherwise it is stamped with session, process and foreground flags
    * and written through the DAO.
    */
   private final void saveBatteryLog() {
      BatteryLogRecorder recorder = (BatteryLogRecorder)this.payload;
      BatteryLogRecord record = (BatteryLogRecord)this.target;
      // Dereferences the recorder, so a null payload fails here with NullPointerException before
      // any logging or state change.
      recorder.getClass();
      if (BatteryMonitorConfig.debug) {
         Slices.log(new String[]{"record batteryLog: " + record.toString() + " , mReportedInMainProcess: " + recorder.reportedInMainProcess});
      }

      if (!recorder.reportedInMainProcess && BatteryMonitorConfig.isEnabled()) {
         record.processTag = recorder.processTag;
         // The queue is locked so producers and any drainer of pendingRecords see the size check,
         // poll and add as one step.
         synchronized(recorder.pendingRecords) {
            // keep at most 100 pending records, dropping the oldest
            if (recorder.pendingRecords.size() > 100) {
               recorder.pendingRecords.poll();
            }

            recorder.pendingRecords.add(record);
         }
         return;
      }

      // The session id is created lazily from the current millisecond time on the first direct
      // write; every later record reuses it until sessionId is cleared elsewhere.
      if (TextUtils.isEmpty(recorder.sessionId)) {
         recorder.sessionId = String.valueOf(System.currentTimeMillis());
      }

      record.isMainProcess = BatteryMonitorConfig.isEnabled();
      record.isForeground = BatteryMonitorConfig.isForeground();
      record.sessionId = recorder.sessionId;
      // A process tag already on the record wins; the recorder's tag only fills an empty one.
      if (TextUtils.isEmpty(record.processTag)) {
         record.processTag = recorder.processTag;
      }

      // A failing insert is swallowed, so the record is dropped with no retry and no log.
      try {
         if (BatteryMonitorConfig.debug) {
            Slices.log(new String[]{"saveBatteryLog into db: " + record});
         }

         recorder.getDao().insert(record);
      } catch (Exception e) {
      }
   }

   /**
    * Closes the measurement named by target on the monitor in payload. Each delta is the
    * provider's current counter minus the baseline saved at start; for example, a total baseline
    * of 5000 and a current total of 12000 give 7000 bytes. The category is removed from all three
    * baseline maps before reporting, so a second stop for it only logs "not found".
    */
   private final void stopTrafficMetric() {
      TrafficMonitor monitor = (TrafficMonitor)this.payload;
      if (monitor.config == null && StateMarkers.traceEnabled) {
         Slices.log(new String[]{"stopMetric config==null:"});
      }

      Map startTimes = monitor.startTimes;
      String category = (String)this.target;
      // Only startTimes is checked for the category; the wifi and mobile lookups below use the
      // same key.
      if (startTimes != null && startTimes.containsKey(category)) {
         long initTimestamp = (Long)((TrafficRecord)monitor.startTimes.get(category)).startTimestamp;
         long totalBytes = ((TrafficStatsProvider)monitor.provider.instance).getTotalBytes() - (Long)((TrafficRecord)monitor.startTimes.get(category)).baseline;
         long wifiBytes = ((TrafficStatsProvider)monitor.provider.instance).getWifiBytes() - (Long)((TrafficRecord)monitor.trafficWifi.get(category)).baseline;
         long mobileBytes = ((TrafficStatsProvider)monitor.provider.instance).getMobileBytes() - (Long)((TrafficRecord)monitor.trafficMobile.get(category)).baseline;
         monitor.startTimes.remove(category);
         monitor.trafficWifi.remove(category);
         monitor.trafficMobile.remove(category);
         // A negative total means the counter fell below its baseline; the stored details are
         // cleared and nothing is reported.
         if (totalBytes < 0L) {
            if (StateMarkers.traceEnabled) {
               Slices.log(new String[]{"stopMetric metric(" + category + ") metricValue < 0:" + totalBytes});
            }

            TrafficStoreHolder holder = TrafficStore.holder;
            ((TrafficDetailStore)holder.store).clearDetails(category);
            return;
         }

         TrafficStoreHolder holder = TrafficStore.holder;
         // Details are read here, before clearDetails further down, so they can still go into the
         // event.
         Map details = ((TrafficDetailStore)holder.store).getDetails(category);
         Exception error;
         // Any exception in building, stamping or sending the event breaks out of this block to
         // the single apm_error report; every successful path returns inside it.
         report: {
            JSONObject event;
            try {
               event = new JSONObject();
               event.put("init_ts", initTimestamp);
               event.put("usage_ts", System.currentTimeMillis());
               // A JSONException inside the detail loop only leaves out the detail section; the
               // event is still built and sent.
               if (details != null && details.size() > 0) {
                  JSONObject detail = new JSONObject();
                  JSONArray usage = new JSONArray();
                  Set entries = details.entrySet();
                  try {
                     // Each detail entry becomes one usage item tagged with the category, so all
                     // items in one event share a traffic_category.
                     for (Map.Entry entry : (Set<Map.Entry>)entries) {
                        JSONObject item = ((TrafficDetail)entry.getValue()).toJson();
                        item.put("traffic_category", category);
                        usage.put(item);
                     }

                     detail.put("usage", usage);
                     event.put("detail", detail);
                  } catch (JSONException e) {
                  }
               }
            } catch (Exception e) {
               error = e;
               break report;
            }

            try {
               TrafficStoreHolder currentHolder = TrafficStore.holder;
               ((TrafficDetailStore)currentHolder.store).clearDetails(category);
               // The three extra values are keyed by the category plus a suffix: for category
               // "video" the keys are "video", "video$wifi" and "video$mobile".
               JSONObject values = new JSONObject();
               values.put(category, totalBytes);
               values.put(category + "$wifi", wifiBytes);
               values.put(category + "$mobile", mobileBytes);

               try {
                  event.put("log_type", "performance_monitor");
                  event.put("service", "traffic");
                  if (!Slices.isEmpty(values)) {
                     event.put("extra_values", values);
                  }

                  JSONObject status;
                  if (TextUtils.equals("start", "traffic") && TextUtils.equals("from", event.optString("monitor-plugin"))) {
                     status = new JSONObject();
                     status.put("start_mode", BatteryMonitorConfig.startMode);
                  } else {
                     status = null;
                  }

                  if (!Slices.isEmpty(status)) {
                     event.put("extra_status", status);
                  }
               } catch (JSONException e) {
                  // A JSONException while stamping the event nulls it, so the PerformanceEvent
                  // below is built with a null body.
                  event = null;
               }
            } catch (Exception e) {
               error = e;
               break report;
            }

            try {
               PerformanceEvent performanceEvent = new PerformanceEvent("performance_monitor", event);
               // Without a config the event goes to the monitor's own reporter and the category is
               // dropped from metricCleaner.
               if (monitor.config == null) {
                  // no config yet: keep the event until it can be sent
                  monitor.eventReporter.report(performanceEvent);
                  monitor.metricCleaner.remove(category);
                  if (StateMarkers.traceEnabled) {
                     Slices.log(new String[]{"config==null:"});
                  }
                  return;
               }

               // With a config the event is sent at once, together with the config's target and
               // the category.
               TrafficMonitor.reportEvent(performanceEvent, monitor.config.target, category);
               return;
            } catch (Exception e) {
               error = e;
            }
         }

         // Reached only through break report, so a successful send never logs an error here.
         ApmErrorReporter.logger.report("apm_error", error);
      } else if (StateMarkers.traceEnabled) {
         Slices.log(new String[]{StringHelper.concat(new StringBuilder("stopMetric metric("), category, ") not found")});
      }

   }

   /**
    * Parses the JSON string in target into a message holding command_id, type and params, then
    * offers it to the handlers in payload. An empty string or a parse failure gives a null
    * message, which is only logged. Handlers are tried in list order, and the loop stops at the
    * first whose name equals the message type and whose handle() returns true.
    */
   private final void handleCloudMessage() {
      CloudMessageHandler handler = (CloudMessageHandler)this.payload;
      String raw = (String)this.target;
      ItemCountryCodeBinding message;
      if (!TextUtils.isEmpty(raw)) {
         try {
            message = new ItemCountryCodeBinding(17);
            JSONObject json = new JSONObject(raw);
            message.commandId = json.optString("command_id");
            message.type = json.optString("type");
            String params = json.optString("params");
            JSONObject emptyParams = new JSONObject();
            JSONObject paramsJson;
            // Params are kept both as raw text and as a parsed object; an empty params string
            // becomes an empty object, but one that is not a JSON object throws and discards the
            // whole message.
            if (!TextUtils.isEmpty(params)) {
               paramsJson = new JSONObject(params);
            } else {
               paramsJson = emptyParams;
            }

            message.paramsText = params;
            message.paramsJson = paramsJson;
         } catch (Exception e) {
            message = null;
         }
      } else {
         message = null;
      }

      handler.getClass();
      if (BatteryMonitorConfig.debug) {
         Slices.log(new String[]{"handleCloudMessageInternal cloudMessage=" + message});
      }

      if (message != null) {
         Iterator iterator = handler.handlers.iterator();
         boolean handled;
         // offer the message to each matching handler until one handles it
         do {
            if (!iterator.hasNext()) {
               return;
            }

            CloudCommandHandler commandHandler = (CloudCommandHandler)iterator.next();
            // The handler's monitor is held while matching, checking and handling, so two threads
            // going through this path cannot run the same handler object at once.
            synchronized(commandHandler) {
               boolean matches = commandHandler.getName().equals((String)message.type);
               handled = false;
               if (matches) {
                  try {
                     // A message that fails validation or comes too soon after the last one leaves
                     // handled false, so the next handler is still tried.
                     if (CloudCommandHandler.isValid(message) && commandHandler.checkCmdInterval(message)) {
                        if (ConfigHolder.getConfig(commandHandler.context).settings.debug) {
                           BitMasks.debug("start handle message:" + message);
                        }

                        handled = commandHandler.handle(message);
                     } else if (ConfigHolder.getConfig(commandHandler.context).settings.debug) {
                        BitMasks.debug("checkCmdInterval false: ignored for now.");
                     }
                  } catch (Exception e) {
                     // A handler exception is reported back as a result with response code 3,
                     // carrying the full stack trace after a fixed prefix; the loop then goes on
                     // to the next handler.
                     StringWriter writer = new StringWriter();
                     e.printStackTrace(new PrintWriter(writer));
                     String errorText = "系统错误：" + writer.toString();
                     CloudCommandResult result = new CloudCommandResult(commandHandler.context, (String)message.commandId, null);
                     result.cloudMsgResponseCode = 3;
                     result.errorMsg = errorText;
                     CloudCommandDispatcher.dispatch(result);
                  }
               }
            }
         } while(!handled);
      }

   }

   @Override
   public final void run() {
      // Shared scratch value: branch 12 counts tasks run in a row, branch 16 holds upload success
      // as 1 or 0, and push code 12318 holds the parsed number, which stays 0 when parsing fails.
      int value = 0;
      switch(this.taskType) {
         case 0:
            // Builds the common request header: user_id only when non-empty, then the common and
            // extra fields, then user_unique_id, ab_sdk_version and ssid when dynamic params
            // exist. Any Throwable is only printed, leaving the earlier commonParams in place.
            try {
               JSONObject header = new JSONObject();
               IDynamicParams params = (IDynamicParams)this.target;
               String userId;
               if (params != null) {
                  userId = params.getUserId();
               } else {
                  userId = "";
               }

               if (!TextUtils.isEmpty(userId)) {
                  header.put("user_id", userId);
               }

               // The app id from the init config is stored in a static field before the header is
               // filled.
               CloudMessageHandler.aid = ((ApmInsightInitConfig)this.payload).getAid();
               HeaderFiller.fillCommonParams(header);
               HeaderFiller.fillExtraParams(header);
               IDynamicParams dynamicParams = (IDynamicParams)this.target;
               if (dynamicParams != null) {
                  String userUniqueId = dynamicParams.getUserUniqueID();

                  try {
                     header.put("user_unique_id", userUniqueId);
                  } catch (Exception e) {
                  }

                  String abSdkVersion = ((IDynamicParams)this.target).getAbSdkVersion();

                  try {
                     header.put("ab_sdk_version", abSdkVersion);
                  } catch (Exception e) {
                  }

                  String ssid = ((IDynamicParams)this.target).getSsid();

                  try {
                     header.put("ssid", ssid);
                  } catch (Exception e) {
                  }
               }

               // The config's static header is merged in after all dynamic fields are set; the
               // result becomes commonParams and is also merged into baseParams.
               Slices.merge(header, ((ApmInsightInitConfig)this.payload).getHeader());
               BatteryMonitorConfig.commonParams = header;

               try {
                  Slices.merge(BatteryMonitorConfig.baseParams, header);
               } catch (JSONException e) {
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }
            break;
         case 1: {
            // Each task of this type must match exactly one enqueued post; running it with an
            // empty queue throws.
            PendingPost post = ((PostQueue)this.target).pollPendingPost();
            if (post == null) {
               throw new IllegalStateException("No pending post available");
            }

            EventBus hub = (EventBus)this.payload;
            hub.invokeSubscriber(post);
            break;
         }
         case 2: {
            // Probes the cast service in target. Detection is skipped with a warning when there is
            // no cast source, no service, no detection support, or the detector is stopped.
            ServiceDetector detector = (ServiceDetector)this.payload;
            if (detector.castSource != null) {
               ServiceInfo serviceInfo = (ServiceInfo)this.target;
               if (serviceInfo != null && serviceInfo.isSupportDetect() && detector.isStart) {
                  ServiceInfo current = detector.castSource.getCurrentPlayServiceInfo();
                  // A service whose name, ip and port all equal the one now playing is not probed.
                  if (current != null && TextUtils.equals(((ServiceInfo)this.target).name, current.name) && TextUtils.equals(((ServiceInfo)this.target).ip, current.ip) && ((ServiceInfo)this.target).port == current.port) {
                     detector.logger.i("BDLinkServiceDetector", "currentService same with nsdService, currentService: " + current + ", serviceInfo: " + (ServiceInfo)this.target);
                     return;
                  }

                  // Services that support ping are probed by ping; the rest are probed by asking
                  // for sink device info, and a non-null answer counts as success.
                  if (((ServiceInfo)this.target).isSupportPing()) {
                     detector.logger.i("BDLinkServiceDetector", "use ping detect");
                     ICastSource pingSource = detector.castSource;
                     ServiceInfo pingInfo = (ServiceInfo)this.target;
                     if (pingSource.ping(pingInfo.ip, pingInfo.port)) {
                        detector.logger.i("BDLinkServiceDetector", "detect success, name:" + ((ServiceInfo)this.target).name + ", ip:" + ((ServiceInfo)this.target).ip);
                        ((ServiceInfo)this.target).setDetectFailCount(0);
                        return;
                     }
                  } else {
                     detector.logger.i("BDLinkServiceDetector", "use getDeviceInfo detect");
                     ICastSource infoSource = detector.castSource;
                     ServiceInfo queriedInfo = (ServiceInfo)this.target;
                     if (infoSource.getSinkDeviceInfo(queriedInfo.ip, queriedInfo.port) != null) {
                        detector.logger.i("BDLinkServiceDetector", "detect success, name:" + ((ServiceInfo)this.target).name + ", ip:" + ((ServiceInfo)this.target).ip);
                        ((ServiceInfo)this.target).setDetectFailCount(0);
                        return;
                     }
                  }

                  ServiceInfo failedInfo = (ServiceInfo)this.target;
                  // Each failed probe adds one to the fail count. Counts 1 and 2 post a retry 1000
                  // ms later; the third failure goes on to the offline handling below.
                  failedInfo.setDetectFailCount(failedInfo.getDetectFailCount() + 1);
                  detector.logger.i("BDLinkServiceDetector", "detect fail, name:" + ((ServiceInfo)this.target).name + ", ip:" + ((ServiceInfo)this.target).ip + ", detectFailCount:" + ((ServiceInfo)this.target).getDetectFailCount());
                  // retry up to three times before treating the device as offline
                  if (((ServiceInfo)this.target).getDetectFailCount() < 3) {
                     // The retry wraps this same task, so the next attempt sees the updated fail
                     // count on the same ServiceInfo.
                     detector.handler.postDelayed(new WheelScrollTask(this, 4), 1000L);
                     return;
                  }

                  DpopKeyStore keyStore = detector.serviceHolder;
                  ServiceInfo offlineInfo = (ServiceInfo)this.target;
                  NsdServiceHolder nsdHolder = (NsdServiceHolder)keyStore.holder;
                  NsdHelper client = nsdHolder.nsdHelper;
                  // The service is removed from the mDNS map only when mDNS search is enabled and
                  // the helper exists; the cast source is told about the offline device in either
                  // case.
                  offline: {
                     if (!DLNAOptionUtils.isEnableMdnsSearch(client.context)) {
                        client.logger.d("NsdClient", "onDeviceOffline, isEnableMdnsSearch is false");
                     } else {
                        synchronized(client) {
                           if (client.nsdHelper == null) {
                              client.logger.w("NsdClient", "onDeviceOffline, mNsdHelper is null");
                              break offline;
                           }

                           client.castSource.getSourceMonitor().trackBrowseEvent("nsdmanager", "Nsd_Service_Offline", offlineInfo.toString());
                        }

                        // The lookup and removal by name happen outside the lock; if no entry
                        // exists, removeService receives null.
                        NsdService service = (NsdService)client.nsdServices.get(offlineInfo.name);
                        client.nsdServices.remove(offlineInfo.name);
                        client.logger.i("NsdClient", "onDeviceOffline:" + offlineInfo + "offlineService " + service + ", size:" + client.nsdServices.size());
                        client.removeService(service);
                     }
                  }

                  nsdHolder.lockHolder.getClass();
                  ICastSource offlineSource = nsdHolder.sourceHolder.source;
                  if (offlineSource != null) {
                     offlineSource.onSsdpDeviceOffline(offlineInfo);
                  }
                  return;
               }
            }

            detector.logger.w("BDLinkServiceDetector", "detectService isStart: " + detector.isStart + ", nsdService: " + (ServiceInfo)this.target);
            break;
         }
         case 3: {
            // Adds or replaces the service in the in-memory map under the key ip_port_name, so the
            // same address, port and name overwrite one entry. The whole map is then written as
            // JSON to preferences under the project id, or under an empty id when there is no cast
            // context.
            ServiceCache cache = (ServiceCache)this.payload;
            cache.getClass();
            ServiceInfo serviceInfo = (ServiceInfo)this.target;
            String key = serviceInfo.ip + "_" + serviceInfo.port + "_" + serviceInfo.name;
            AbstractMap serviceMap = cache.serviceMap;
            serviceMap.put(key, serviceInfo);
            String serviceJson = GsonUtils.toJsonIgnoreException(serviceMap);
            String message = "writeCacheInner size: " + serviceMap.size() + ", serviceMap: " + serviceJson;
            cache.logger.i("BDLinkServiceDiskCacheHelper", message);
            Context context = cache.context;
            // Without a context the map is updated in memory only and nothing is written to disk.
            if (context != null) {
               ContextManager.CastContext castContext = cache.castContext;
               String projectId;
               if (castContext == null) {
                  projectId = "";
               } else {
                  projectId = castContext.getProjectId();
               }

               PreferenceUtils.setBDLinkServiceInfo(context, projectId, serviceJson);
            }
            break;
         }
         case 4:
            ((View)this.target).setLayoutParams((ViewGroup.LayoutParams)this.payload);
            break;
         case 5:
            // Drains the queue's three lists. Each list is copied and cleared while its lock is
            // held, and the copy is processed after the lock is released, so producers can keep
            // adding while tasks are submitted.
            try {
               AbstractCollection pendingCopy;
               synchronized(((TaskQueue)this.payload).pending) {
                  LinkedList pending = ((TaskQueue)this.payload).pending;
                  pendingCopy = new LinkedList<>(pending);
                  ((TaskQueue)this.payload).pending.clear();
               }

               for (PendingTask task : (AbstractCollection<PendingTask>)pendingCopy) {
                  TaskQueue queue = (TaskQueue)this.payload;
                  TaskScheduler scheduler = (TaskScheduler)this.target;
                  queue.getClass();
                  // Null or unnamed pending tasks are dropped instead of submitted.
                  if (task != null && !TextUtils.isEmpty(task.name)) {
                     JSONObject params = task.params;
                     JSONObject extra = task.extra;
                     scheduler.submit(task.name, params, extra, task.extraValue, task.extraFlag);
                  }
               }

               AbstractCollection runningCopy;
               synchronized(((TaskQueue)this.payload).running) {
                  LinkedList running = ((TaskQueue)this.payload).running;
                  runningCopy = new LinkedList<>(running);
                  ((TaskQueue)this.payload).running.clear();
               }

               for (Object item : runningCopy) {
                  if (item != null) {
                     throw new ClassCastException();
                  }

                  ((TaskQueue)this.payload).getClass();
               }

               AbstractCollection finishedCopy;
               synchronized(((TaskQueue)this.payload).finished) {
                  LinkedList finished = ((TaskQueue)this.payload).finished;
                  finishedCopy = new LinkedList<>(finished);
                  ((TaskQueue)this.payload).finished.clear();
               }

               for (TaskItem item : (AbstractCollection<TaskItem>)finishedCopy) {
                  ((TaskQueue)this.payload).getClass();
               }
            } catch (Throwable e) {
            }
            break;
         case 6: {
            // Routes the push command in target to the service's callbacks by command code; codes
            // without their own case are ignored. A missing service or callback only logs a
            // warning.
            PushService pushService = PushServiceHolder.instance;
            ((PushDispatcher)this.payload).getClass();
            PushCommand command = (PushCommand)this.target;
            if (pushService == null) {
               ListUtils.logWarn("pushService is null , please check param of parseCommandMessage(2)");
            } else {
               ICallBackResultService callback = pushService.pushCallback;
               if (callback == null) {
                  ListUtils.logWarn("pushService.getPushCallback() is null , please check param of parseCommandMessage(2)");
               } else {
                  switch(command.code) {
                     case 12286:
                     case 12288:
                     case 12291:
                     case 12292:
                     case 12293:
                     case 12294:
                     case 12295:
                     case 12296:
                     case 12297:
                     case 12299:
                     case 12301:
                     case 12302:
                     case 12303:
                     case 12304:
                     case 12305:
                     case 12307:
                     case 12308:
                     case 12310:
                     case 12311:
                     case 12312:
                     case 12313:
                     case 12314:
                     case 12315:
                     default:
                        break;
                     case 12287:
                        callback.onError(command.subCode, command.data);
                        break;
                     case 12289: {
                        int subCode = command.subCode;
                        // The registration id is stored only when subCode is 0, and before the
                        // callback runs, so the callback can already read it.
                        if (subCode == 0) {
                           pushService.regId = command.data;
                        }

                        callback.onRegister(subCode, command.data);
                        break;
                     }
                     case 12290:
                        callback.onUnRegister(command.subCode);
                        break;
                     case 12298:
                        callback.onSetPushTime(command.subCode, command.data);
                        break;
                     case 12306:
                        callback.onGetPushStatus(command.subCode, ColorSpanFactory.parseBoolean(command.data));
                        break;
                     case 12309:
                        callback.onGetNotificationStatus(command.subCode, ColorSpanFactory.parseBoolean(command.data));
                        break;
                     case 12316:
                     // Both codes go to the same set-switch callback, which is optional and
                     // skipped when absent.
                     case 12317: {
                        ISetAppNotificationCallBackService setCallback = pushService.setCallback;
                        if (setCallback != null) {
                           setCallback.onSetAppNotificationSwitch(command.subCode);
                        }
                        break;
                     }
                     case 12318: {
                        // Data that is not an integer leaves value at 0, which is then passed to
                        // the callback.
                        try {
                           value = Integer.parseInt(command.data);
                        } catch (Exception e) {
                        }

                        IGetAppNotificationCallBackService getCallback = pushService.getCallback;
                        if (getCallback != null) {
                           getCallback.onGetAppNotificationSwitch(command.subCode, value);
                        }
                        break;
                     }
                  }
               }
            }
            break;
         }
         case 7: {
            ToggleTextWatcher watcher = ((ToggleIconDelegate)((TextViewHolder)this.payload).delegate).textWatcher;
            ((EditText)this.target).removeTextChangedListener(watcher);
            break;
         }
         case 8: {
            // Shows a three-line error on the text field: the invalid-format message, a line
            // naming the expected pattern held in target, and an example made from today's date in
            // the watcher's DateFormat. The watcher is then told the date is invalid.
            Object[] formatArgs = new Object[1];
            DateFormatTextWatcher formatWatcher = (DateFormatTextWatcher)this.payload;
            TextInputLayout layout = formatWatcher.textInputLayout;
            DateFormat dateFormat = formatWatcher.dateFormat;
            Context context = layout.getContext();
            String invalidFormat = context.getString(R.string.mtrl_picker_invalid_format);
            String useLine = String.format(context.getString(R.string.mtrl_picker_invalid_format_use), (String)this.target);
            String exampleFormat = context.getString(R.string.mtrl_picker_invalid_format_example);
            long timeInMillis = UtcCalendarUtils.todayCalendar().getTimeInMillis();
            formatArgs[0] = dateFormat.format(new Date(timeInMillis));
            layout.setError(invalidFormat + "\n" + useLine + "\n" + String.format(exampleFormat, formatArgs));
            formatWatcher.onInvalidDate();
            break;
         }
         case 9: {
            // The popup state is copied to the presenter both through its setter and straight into
            // its field.
            boolean popupShowing = ((AutoCompleteTextView)this.target).isPopupShowing();
            DropdownController controller = (DropdownController)this.payload;
            ((DropdownPresenter)controller.presenter).setPopupShowing(popupShowing);
            ((DropdownPresenter)controller.presenter).popupShowing = popupShowing;
            break;
         }
         case 10: {
            DropdownController watcher = ((DropdownPresenter)((TextViewHolder)this.payload).delegate).controller;
            ((AutoCompleteTextView)this.target).removeTextChangedListener(watcher);
            break;
         }
         case 11:
            ((CredentialHandler)this.target).handle((TaskFuture)this.payload);
            break;
         case 12: {
            // runs queued tasks, yielding to the dispatcher after 16 in a row
            DispatchedQueue queue;
            Dispatcher dispatcher;
            while(true) {
               try {
                  ((Runnable)this.target).run();
               } catch (Throwable e) {
                  ColorSpanFactory.handleCoroutineException(EmptyCoroutineContext.INSTANCE, e);
               }

               queue = (DispatchedQueue)this.payload;
               Runnable next = queue.takeTask();
               if (next == null) {
                  return;
               }

               this.target = next;
               if (++value < 16) {
                  continue;
               }

               dispatcher = queue.dispatcher;
               if (dispatcher.isDispatchNeeded(queue)) {
                  break;
               }
            }

            dispatcher.dispatch(queue, this);
            break;
         }
         case 13: {
            DropdownController watcher = ((ClearIconDelegate)((TextViewHolder)this.payload).delegate).textWatcher;
            ((EditText)this.target).removeTextChangedListener(watcher);
            break;
         }
         case 14:
            ((CredentialHandler)this.payload).handlePayment((PaymentResult)this.target);
            break;
         case 15:
            try {
               // Any exception from the monitor helper call is swallowed.
               WebViewMonitorHelper monitorHelper = (WebViewMonitorHelper)this.payload;
               WebView webView = (WebView)this.target;
               ITTLiveWebViewMonitorHelper liveHelper = WebViewMonitorHelper.a;
               monitorHelper.a(webView, true);
            } catch (Exception e) {
            }
            break;
         case 16: {
            // Uploads only when file path, file name and upload key are non-empty and the log file
            // list is non-empty. value becomes 1 on success, and only then is the path in payload
            // passed to finishUpload; the list is logged either way.
            AlogUploader uploader = AlogUploader.getInstance();
            ActivityLoginChooseUnitBinding request = (ActivityLoginChooseUnitBinding)this.target;
            String filePath = (String)request.filePath;
            String fileName = (String)request.fileName;
            String uploadKey = (String)request.uploadKey;
            List logFiles = (List)request.logFiles;
            uploader.getClass();
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(uploadKey) && logFiles != null && logFiles.size() != 0) {
               try {
                  value = StateMarkers.uploadAlog(AnrConfig.config.getAlogUploadUrl(), filePath, fileName, logFiles, uploadKey) ? 1 : 0;
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }

            BitMasks.info("upload ALog " + (List)request.logFiles);
            if (value != 0) {
               ListUtils.finishUpload((String)this.payload);
            }
            break;
         }
         case 17: {
            // Priority 10 is Android's background thread priority; it is set before the thread is
            // bound and the task runs.
            android.os.Process.setThreadPriority(10);
            ThreadBinder binder = ((ThreadErrorHandlerHolder)this.payload).binder;
            if (binder != null) {
               binder.bindThread(Thread.currentThread().getId());
            }

            // A Throwable from the task is caught here, so it never reaches the thread's
            // uncaught-exception handler.
            try {
               Runnable task = (Runnable)this.target;
               if (task != null) {
                  task.run();
               }
            } catch (Throwable e) {
               ThreadErrorHandler.handler.getClass();
               e.printStackTrace();
            }
            break;
         }
         case 18:
            ((EventReporter)this.payload).handle((ReportTask)this.target);
            break;
         case 19:
            this.saveBatteryLog();
            break;
         case 20: {
            // When analysis is possible, a pending check future that is still live is cancelled
            // once, without interrupting it, and marked as cancelled.
            HeapDumpMonitor monitor = (HeapDumpMonitor)this.payload;
            monitor.collector.getClass();
            boolean canAnalyse = ActivityLoginChooseUnitBinding.getInstance().canAnalyse();
            if (canAnalyse) {
               Future future = monitor.future;
               if (future != null && !future.isCancelled()) {
                  GbTableThree.log("canAnalyse, so cancel check");
                  monitor.future.cancel(false);
                  monitor.checkCancelled = true;
               }
            }

            // A dump is started only when analysis is not possible, no dump is running or
            // finished, the time limit has passed (a debuggable build skips it), and used memory
            // is at or above the config threshold.
            if (!canAnalyse && !monitor.dumping && !monitor.finished) {
               monitor.collector.getClass();
               if (!MemoryApiManager.getInstance().isDebuggable()) {
                  long lastDumpTime = SharedStorage.getInstance().getPrefs().getLong("lastDumpTime", 0L);
                  // at most one dump every 8 hours
                  if (System.currentTimeMillis() - lastDumpTime < 28800000L) {
                     return;
                  }
               }

               monitor.memory.heap.dump.HeapDumpConfig config = (monitor.memory.heap.dump.HeapDumpConfig)this.target;
               if (DensityUtils.getUsedPercent() >= config.usedPercentThreshold) {
                  ((HeapDumpMonitor)this.payload).dumping = true;
                  ((HeapDumpMonitor)this.payload).collector.getClass();
                  HeapDumpTimer.getInstance().recordDumpTime(System.currentTimeMillis());
                  GbTableThree.log("begin dumpHeap");
               }
            }
            break;
         }
         case 21:
            this.stopTrafficMetric();
            break;
         case 22:
            this.handleCloudMessage();
            break;
         case 23: {
            // Reports a missing cookie when the watched cookie has a name, its domain matches the
            // URL's host, and the non-empty request cookie string lacks "name=". For a watched
            // cookie named sid and cookies "a=1; b=2", a stat with missType 1 is committed.
            String cookies = (String)this.payload;
            String url = (String)this.target;
            CookieInfo cookieInfo = ListUtils.cookieInfo;
            if (cookieInfo != null) {
               try {
                  if (!TextUtils.isEmpty((String)cookieInfo.name) && HttpCookie.domainMatches((String)ListUtils.cookieInfo.domain, HttpUrl.parse(url).host()) && !TextUtils.isEmpty(cookies) && !cookies.contains((String)ListUtils.cookieInfo.name + "=")) {
                     CookieMonitorStat stat = new CookieMonitorStat(url);
                     CookieInfo current = ListUtils.cookieInfo;
                     stat.cookieName = (String)current.name;
                     stat.cookieText = (String)current.text;
                     stat.setCookie = (String)current.setCookie;
                     stat.missType = 1;
                     AppMonitor.getInstance().commitStat(stat);
                  }
               } catch (Exception e) {
                  // Failures while matching or reporting are logged and do not reach the caller.
                  ALog.e("anet.CookieManager", "cookieMonitorReport error.", null, e, new Object[0]);
               }
            }
            break;
         }
         case 24:
            // Runs the task in target at background priority; a Throwable is logged with the
            // thread name from payload instead of being thrown on.
            android.os.Process.setThreadPriority(10);

            try {
               ((Runnable)this.target).run();
            } catch (Throwable e) {
               StatusBarHelper.logError("APM-AsyncTask", "SingleThreadFactory error when running in thread " + (String)((ThreadInfo)this.payload).name, e);
            }
            break;
         case 25: {
            // Records a temperature event with battery temperature, total capacity and percent as
            // values, and the scene from target plus a foreground flag as status; any exception
            // drops the event silently.
            FrontStatusSink sink = (FrontStatusReporter)this.payload;

            try {
               JSONObject values = new JSONObject();
               BatteryInfo batteryInfo = BatteryInfoHolder.batteryInfo;
               values.put("battery_temperature", batteryInfo.temperature);
               values.put("capacity_all", Slices.getTotalCapacity());
               values.put("capacity_pct", batteryInfo.percent);
               JSONObject status = new JSONObject();
               status.put("scene", (String)this.target);
               status.put("is_front", !sink.isBackground);
               sink.record(new TemperatureEvent("temperature", "", values, status, null, ""));
               Slices.log(new String[]{"temperature"});
            } catch (Exception e) {
            }
            break;
         }
         case 26: {
            CrashRecord crashRecord = (CrashRecord)this.payload;
            CrashHandlerStore.handleCrash((MonitorCrash)this.target, crashRecord);
            break;
         }
         case 27: {
            // Builds a report event from the name and extra JSON in target with event type 0, and
            // uses the JSON in payload as its extras.
            EventReporter reporter = ReporterHolder.getInstance();
            EventPayload eventPayload = (EventPayload)this.target;
            String eventName = (String)eventPayload.name;
            ReportEvent event = new ReportEvent();
            event.eventName = eventName;
            event.eventType = 0;
            event.label = null;
            event.metrics = (JSONObject)eventPayload.extra;
            event.category = null;
            event.extras = (JSONObject)this.payload;
            reporter.report(event);
            break;
         }
         default:
            // Only the main process watches log files; other processes do nothing here.
            if (ColorSpanFactory.isMainProcess(AnrConfig.context)) {
               // replace any running observer with one for the new path
               FileObserver observer = AppSupport.errorCallback;
               if (observer != null) {
                  observer.stopWatching();
               }

               String path = (String)this.target;
               LogConfig config = (LogConfig)this.payload;
               (AppSupport.errorCallback = new LogFileObserver(path, config, path)).startWatching();
            }
      }

   }

   // Same as the main constructor with the order of the two objects swapped.
   public RunnableTask(int taskType, Object payload, Object target, boolean swapped) {
      // The fields are set from the arguments exactly as in the main constructor; only the
      // parameter order differs.
      this.taskType = taskType;
      this.payload = payload;
      this.target = target;
   }

   public RunnableTask(ActivityLoginChooseUnitBinding request, CrashType type, String path) {
      // Builds an upload task of type 16: the request becomes target, and the path becomes
      // payload, which finishUpload receives after a successful upload.
      this(16, request, path);
   }

   public RunnableTask(EventBus hub) {
      // Builds a type 1 task with a new PostQueue as target; posts must be added to that queue
      // before the task runs, or run() throws.
      this.taskType = 1;
      this.payload = hub;
      this.target = new PostQueue(11, false);
   }
}
