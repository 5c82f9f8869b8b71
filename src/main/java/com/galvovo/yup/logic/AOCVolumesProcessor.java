/*
 * Reads every AOC volume XML found under the archives root, builds a volume from each file's name
 * (extension stripped) and the title at ArchivesProcessor.TITLE_XPATH, and passes the list to
 * YupLogic for storage. It then reloads all volumes through YupLogic and caches them in a static
 * map keyed by xml id. resolveAOCVolumeId reads only that map and calls checkIsReady first, so
 * process() has to run before any lookup.
 */
package com.galvovo.yup.logic;

import com.calrarel.importer.Application;
import com.galvovo.yup.ArchFilesFinder;
import com.galvovo.yup.domain.AOCVolume;
import com.galvovo.yup.logic.arch_utils.AocUtils;
import com.galvovo.yup.util.ReadyStateChecker;
import com.galvovo.yup.util.XMLUtil;
import com.galvovo.yup.util.XPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;

public class AOCVolumesProcessor {

	private static final Logger log = Logger.getLogger(AOCVolumesProcessor.class.getName());

	/** Key - source vol id */
	private static Map<String, AOCVolume> AOC_VOLUME_NAME_TO_VOLUME = new HashMap<>();

	private static final ReadyStateChecker READY_STATE_CHECKER = new ReadyStateChecker("AOCVolumesProcessor");

	/**
	 * Processes all AOC Volumes xmls and persists data into db.
	 */
	public static void process() {

		// Marked not ready before any work starts, so lookups cannot count as ready while the map
		// is being refilled.
		READY_STATE_CHECKER.informNotReady();

		File archivesDir = new File(Application.getConf().getArchivesRoot());

		log.info("Processing AOC Volumes...");
		Collection<File> aocVolumeXmls = ArchFilesFinder.findAocVolumeXmls(archivesDir);
		List<AOCVolume> aocVolumes = new ArrayList<AOCVolume>(aocVolumeXmls.size());
		for (File aocVolumeXml : aocVolumeXmls) {
			AOCVolume aocVolume = processAOCVolume(aocVolumeXml);
			aocVolumes.add(aocVolume);
		}

		//REPLACE persist all AOC Volumes data with db
		log.info("Saving AOC Volumes to DB.... ");
		YupLogic.updateAOCVolumes(aocVolumes);
		log.info("Saved.");

		// The reload supplies the AOCVolume objects whose getId is what resolveAOCVolumeId
		// returns; the parsed list above was built with a null first constructor argument.
		log.info("Loading all AOC Volumes from DB...");
		List<AOCVolume> allAOCVolumes = YupLogic.getAocVolumes();
		for (AOCVolume allAOCVolume : allAOCVolumes) {
			AOC_VOLUME_NAME_TO_VOLUME.put(allAOCVolume.getXmlId(), allAOCVolume);
		}
		log.info("Loaded.");

		READY_STATE_CHECKER.informReady();
	}

	private static AOCVolume processAOCVolume(File xml) {

		log.info("Processing AOC Volume xml file: " + xml.getAbsolutePath());

		Document document = XMLUtil.parse(xml);

		String title = XPathUtil.string(document, ArchivesProcessor.TITLE_XPATH);

		// The xml id comes from the file name, for example "VOL_01.xml" gives "VOL_01".
		return new AOCVolume(null, aocXmlIdByFileName(xml.getName()), title);
	}

	public static String aocXmlIdByFileName(String fileName) {
		// Only the last extension is removed: "a.b.xml" gives "a.b".
		return FilenameUtils.removeExtension(fileName);
	}

	public static int resolveAOCVolumeId(String xmlName) {

		READY_STATE_CHECKER.checkIsReady();

		// The xml name is first mapped to a volume name by AocUtils, and that name is used as the
		// map key; an unknown name throws instead of returning a default id.
		String volName = AocUtils.aocVolNameByXmlName(xmlName);
		AOCVolume aocVolume = AOC_VOLUME_NAME_TO_VOLUME.get(volName);

		if (aocVolume == null) {
			throw new IllegalArgumentException("resolveAOCVolumeId failed to resolve: " + xmlName);
		}

		return aocVolume.getId();
	}
}
