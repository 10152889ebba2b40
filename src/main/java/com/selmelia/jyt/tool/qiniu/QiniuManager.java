/*
 * Uploads local files to Qiniu cloud storage through one shared UploadManager, configured with a
 * file-based resume recorder and, when one is configured, a fixed upload domain. uploadAsyncFile
 * checks the context, target path and local path, then uploadAsync hands the file to put with the
 * static upload token. When the upload fails with status -5 or 401, it requests a new token once
 * and retries with invalidToken set, so the retry cannot repeat. Outcomes reach a non-null
 * CommonCallback through a Handler on the main looper, never on the caller's stack.
 */
package com.selmelia.jyt.tool.qiniu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.QiNiuParam;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * @Description 七牛上异步传功能管理
 *
 */
public class QiniuManager
{
	private static final String TAG = QiniuManager.class.getSimpleName();
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile QiniuManager sQiniuManager = null;

	private UploadManager mUploadManager;

	public static QiniuManager getInstance()
	{
		if(sQiniuManager == null)
		{
			synchronized(QiniuManager.class)
			{
				// Besides first creation, this check also rebuilds the singleton if the held
				// instance has no UploadManager.
				if(sQiniuManager == null || sQiniuManager.mUploadManager == null)
				{
					sQiniuManager = new QiniuManager();
				}
			}
		}

		return sQiniuManager;
	}

	/**
	 * Bound to the main looper, so every callback posted here runs on the UI thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private QiniuManager()
	{
		// 记录目录
		String recordDir = FileUtils.getQiniuUploadFileDir(JytApplication.getContext());
		// If FileRecorder construction throws, this stays null and is still passed to the
		// configuration builder below.
		FileRecorder fileRecorder = null;
		try
		{
			fileRecorder = new FileRecorder(recordDir);
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		// 为每个文件保存一个唯一key
		KeyGenerator keyGenerator = new KeyGenerator()
		{

			@Override
			public String gen(String key, File file)
			{
				// 自定义规则：filePath：key+"_._"+文件路径反转
				StringBuffer sb = new StringBuffer(file.getAbsolutePath());
				// Reversing the path gives each file its own record key, e.g. key "a" with file
				// "/sd/x.mp3" gives "a_._3pm.x/ds/".
				return key + "_._" + sb.reverse();
			}

			@Override
			public String gen(String key, String id)
			{
				// A null id collapses to the bare prefix, e.g. key "a" gives "a_._".
				return key + "_._" + (id == null ? "" : id);
			}
		};

		Configuration.Builder configBuilder = new Configuration.Builder();

		String upDomain = JytEnvConfigs.getInstance().getUpDomain();
		// The zone is pinned only when an upload domain is configured; otherwise the builder keeps
		// its default zone.
		if(!Validators.isEmpty(upDomain))
		{
			configBuilder.zone(new FixedZone(new String[]{upDomain}));
		}

		configBuilder.recorder(fileRecorder, keyGenerator);
		Configuration config = configBuilder.build();
		// 重用uploadManager，一般情况下只需要一个
		mUploadManager = new UploadManager(config);
	}

	/**
	 * @Description: 上传文件接口
	 */
	public void uploadAsyncFile(final Context context, final String localFile, final String targetUrl,final boolean invalidToken, final CommonCallback callback, QiNiuParam qiNiuParam)
	{
		// Each validation failure is reported through the callback, posted to the main thread,
		// rather than thrown.
		if(context == null)
		{
			sendFailedCallback(callback, new Results(false, "上下文为空"));
			return;
		}
		
		LogUtils.debug(TAG,"异步上传文件--上传路径："+targetUrl+"，本地文件地址："+localFile);

		if(Validators.isEmpty(targetUrl))
		{
			Results r = new Results(false, "上传路径为空");
			sendFailedCallback(callback, r);
			return;
		}

		if(Validators.isEmpty(localFile))
		{
			Results r = new Results(false, "本地地址为空");
			sendFailedCallback(callback, r);
			return;
		}

		uploadAsync(context, localFile, targetUrl,invalidToken, callback, qiNiuParam);
	}

	/**
	 * @Description: 异步上传文件
	 */
	private void uploadAsync(final Context context,final String localFile, final String targetUrl,final boolean invalidToken, final CommonCallback callback, QiNiuParam qiNiuParam)
	{
		// 上传文件>>>>>>>>>>>>>>>>>>>>>>
		try
		{
			// No custom params or MIME type and no CRC check; progress reporting and cancellation
			// come from qiNiuParam only when it is non-null.
			UploadOptions uploadOptions = new UploadOptions(null, null, false, qiNiuParam != null ? qiNiuParam.getProgressHandler() : null,
					qiNiuParam != null ? qiNiuParam.getCancellationSignal() : null);
			// The remote key is derived from targetUrl, and the token is read from the static
			// field on each call, so a retry uses whatever value that field holds after the token
			// request.
			mUploadManager.put(localFile, StringUtil.getQiniuFilePath(targetUrl), JytFileUploadManager.upToken,
					new UpCompletionHandler()
					{
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response)
						{
							LogUtils.debug(TAG, key + ",\r\n " + info + ",\r\n " + response);
							if (info.isOK())
							{
								LogUtils.debug(TAG, "上传成功");
								// The success result carries targetUrl back so the caller knows
								// where the file landed.
								sendSuccessCallback(callback, new Results(true, "", targetUrl));
							} else
							{
								// Status -5 and 401 are treated as token failures; invalidToken
								// tells a first attempt apart from the single retry.
								if (info.statusCode == -5 || info.statusCode == 401)
								{
									if(invalidToken)
									{
										LogUtils.debug(TAG, "再次上传文件，token无效，上传失败");
										sendFailedCallback(callback, new Results(false, "再次上传文件，token无效，上传失败", targetUrl));
									}
									else
									{
										LogUtils.debug(TAG, "第一次上传文件，token无效，重新获取token，并重新上传文件");
										JytFileUploadManager.getToken(context, true, new CommonCallback()
										{
											public void onSuccess(Results tokenResults)
											{
												LogUtils.debug(TAG, "再次获取token成功，重新上传文件");
												// The retry passes true, so a second token failure
												// ends in onFailed instead of another token request.
												uploadAsync(context, localFile, targetUrl, true, callback, qiNiuParam);
											}

											public void onFailed(Results tokenResults)
											{
												LogUtils.debug(TAG, "再次获取token失败, 上传失败");
												sendFailedCallback(callback, new Results(false, "再次获取token失败, 上传失败", targetUrl));
											}
										});
									}
								} else
								{
									LogUtils.debug(TAG, "上传失败");
									sendFailedCallback(callback, new Results(false, "上传失败", targetUrl));
								}
							}
						}
					}, uploadOptions);
		} catch(Exception e)
		{
			e.printStackTrace();
			
			// Exceptions thrown while starting the upload are appended to yunResp.log with the
			// target path before the caller is told.
			FileUtils.saveLog("qiniu:" + targetUrl + "---", e.toString(), "yunResp.log");
			
			sendFailedCallback(callback, new Results(false, "上传文件异常"));
		}
	}

	private void sendSuccessCallback(final CommonCallback callback, final Results paramResult)
	{
		if(callback == null)
		{
			return;
		}

		// Posting defers the callback even when this is already on the main thread, so it never
		// runs inside the caller's own call.
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess(paramResult);
			}
		});
	}

	private void sendFailedCallback(final CommonCallback callback, final Results paramResult)
	{
		if(callback == null)
		{
			return;
		}

		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFailed(paramResult);
			}
		});
	}
}
