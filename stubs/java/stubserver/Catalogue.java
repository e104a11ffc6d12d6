package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content database of the app's servers: the catalogue the stub server serves,
 * read from stubs/data/catalogue.json (issues with their sections and pages, offered and
 * recommended apps, ads, version, points rules), and the files it names, built on request:
 * page zips holding index.html, placeholder PNG images, generated apk files.
 */
class Catalogue {
	static final String FILE = "stubs/data/catalogue.json";

	String qikan;
	List<Issue> issues;
	List<App> apps;
	List<Map<String, String>> recommend;
	List<Map<String, String>> ads;
	Map<String, String> version;
	Points points;
	transient Set<String> images = new HashSet<String>();
	transient Map<String, App> files = new HashMap<String, App>();

	static class Issue {
		String id, name, year, number, price, cover;
		List<Section> sections;

		boolean free() {
			return "free".equals(price);
		}

		String key() {
			return year + "-" + number;
		}
	}

	static class Section {
		String name;
		List<Page> pages;
	}

	static class Page {
		String name, summary, thumb, html;
	}

	/** Field names are the JSON keys of the app's DownItem. */
	static class App {
		String appname, packageName, description, pic, point, tuiguang, apkpath;
	}

	static class Points {
		String mname;
		int[] daily;
		int issue, unchange, share, perYuan;
		Map<String, Integer> bind;
		Map<String, String> banner;
	}

	/**
	 * Every list read here (issues with their sections and pages, apps, recommend, ads) and the
	 * points banner and version must be in the JSON; the gathered images paths and files paths are
	 * what Routes.answer serves as generated PNGs, apks or pages.
	 */
	static Catalogue load() throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(new File(FILE)), "UTF-8");
		Catalogue c;
		try {
			c = new Gson().fromJson(in, Catalogue.class);
		} finally {
			in.close();
		}
		// paid issues newest first, the free ones after them
		Collections.sort(c.issues, new Comparator<Issue>() {
			public int compare(Issue a, Issue b) {
				if (a.free() != b.free()) {
					return a.free() ? 1 : -1;
				}
				int y = Integer.parseInt(b.year) - Integer.parseInt(a.year);
				return y != 0 ? y : Integer.parseInt(b.number) - Integer.parseInt(a.number);
			}
		});
		c.images = new HashSet<String>();
		c.files = new HashMap<String, App>();
		for (Issue i : c.issues) {
			c.images.add(path(i.cover));
			for (Section s : i.sections) {
				for (Page p : s.pages) {
					c.images.add("/duzhe/" + p.thumb);
				}
			}
		}
		for (App a : c.apps) {
			c.images.add(path(a.pic));
			c.files.put(path(a.apkpath), a);
		}
		for (Map<String, String> r : c.recommend) {
			c.images.add(path(r.get("img")));
		}
		for (Map<String, String> ad : c.ads) {
			c.images.add(path(ad.get("image")));
		}
		c.images.add(path(c.points.banner.get("imageurl")));
		App update = new App();
		update.packageName = "com.lorribex.gdxq.activity";
		update.appname = c.version.get("showname");
		c.files.put(path(c.version.get("downloadurl")), update);
		return c;
	}

	static String path(String url) {
		return URI.create(url).getPath();
	}

	List<Issue> paid() {
		List<Issue> list = new ArrayList<Issue>();
		for (Issue i : issues) {
			if (!i.free()) {
				list.add(i);
			}
		}
		return list;
	}

	Issue issue(String id) {
		for (Issue i : issues) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		return null;
	}

	Issue paidIssue(String year, String number) {
		for (Issue i : paid()) {
			if (i.year.equals(year) && i.number.equals(number)) {
				return i;
			}
		}
		return null;
	}

	App app(String packageName) {
		for (App a : apps) {
			if (a.packageName.length() > 0 && a.packageName.equals(packageName)) {
				return a;
			}
		}
		return null;
	}

	/** The n-th page (1-based) of an issue, counted through its sections. */
	static Page page(Issue issue, int n) {
		for (Section s : issue.sections) {
			if (n <= s.pages.size()) {
				return s.pages.get(n - 1);
			}
			n -= s.pages.size();
		}
		return null;
	}

	/** A zip holding one entry. */
	static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** An apk-like file: a zip naming the package, with 64 KB of content so downloads show progress. */
	static byte[] apk(App app) throws IOException {
		// Not a real package: bytes seeded from the package name hash, so one app always yields
		// the same file, with its package line written over the start.
		byte[] data = new byte[64 * 1024];
		new Random(app.packageName.hashCode()).nextBytes(data);
		byte[] name = ("package=" + app.packageName + "\n").getBytes("UTF-8");
		System.arraycopy(name, 0, data, 0, name.length);
		return zip("AndroidManifest.txt", data);
	}

	/** A 60x80 PNG of one colour taken from the path. */
	static byte[] png(String path) throws IOException {
		// The same path always gives the same colour, so an image looks the same on every request.
		int w = 60, h = 80, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater());
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes("US-ASCII"));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
