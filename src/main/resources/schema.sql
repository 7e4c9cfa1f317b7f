-- Schema of ecs.db, applied by DatabaseConnection.connect() when the tables are missing.

CREATE TABLE `consumers` (
	`pod-number` TEXT PRIMARY KEY,
	`name` TEXT NOT NULL,
	`start-date` TEXT,
	`start-time` TEXT,
	`end-date` TEXT,
	`end-time` TEXT,
	`priority` INTEGER NOT NULL DEFAULT 0,
	`percentage` INTEGER NOT NULL DEFAULT 0,
	`prorata` INTEGER NOT NULL DEFAULT 1,
	`rgb` TEXT
);

CREATE TABLE `producers` (
	`pod-number` TEXT PRIMARY KEY,
	`name` TEXT NOT NULL,
	`start-date` TEXT,
	`start-time` TEXT,
	`end-date` TEXT,
	`end-time` TEXT,
	`priority` INTEGER NOT NULL DEFAULT 0,
	`rgb` TEXT
);

CREATE TABLE `consumptionData` (
	`consumer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`profileValue` REAL,
	PRIMARY KEY (`consumer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `productionData` (
	`producer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`profileValue` REAL,
	PRIMARY KEY (`producer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `consumptionDataAfterSharing` (
	`consumer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`energyCommunity` REAL,
	`energyNetwork` REAL,
	PRIMARY KEY (`consumer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `productionDataAfterSharing` (
	`producer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`energyCommunity` REAL,
	`energyNetwork` REAL,
	PRIMARY KEY (`producer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `colorsConsumers` (
	`id` INTEGER PRIMARY KEY,
	`rgb` TEXT NOT NULL,
	`used` INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE `colorsProducers` (
	`id` INTEGER PRIMARY KEY,
	`rgb` TEXT NOT NULL,
	`used` INTEGER NOT NULL DEFAULT 0
);

INSERT INTO `colorsConsumers` (`id`, `rgb`) VALUES
	(1, '230,25,75'),
	(2, '60,180,75'),
	(3, '0,130,200'),
	(4, '245,130,48'),
	(5, '145,30,180'),
	(6, '70,153,144'),
	(7, '240,50,230'),
	(8, '128,128,0'),
	(9, '170,110,40'),
	(10, '128,0,0'),
	(11, '0,0,128'),
	(12, '210,150,0'),
	(13, '0,100,0'),
	(14, '100,100,100'),
	(15, '200,80,120'),
	(16, '30,200,200'),
	(17, '90,60,160'),
	(18, '180,180,40'),
	(19, '220,90,60'),
	(20, '40,90,140');

INSERT INTO `colorsProducers` (`id`, `rgb`) VALUES
	(1, '34,139,34'),
	(2, '255,140,0'),
	(3, '218,165,32'),
	(4, '0,191,255'),
	(5, '154,205,50'),
	(6, '255,99,71'),
	(7, '106,90,205'),
	(8, '46,139,87'),
	(9, '210,105,30'),
	(10, '0,128,128'),
	(11, '199,21,133'),
	(12, '85,107,47'),
	(13, '65,105,225'),
	(14, '184,134,11'),
	(15, '139,69,19'),
	(16, '72,61,139'),
	(17, '0,206,209'),
	(18, '205,92,92'),
	(19, '107,142,35'),
	(20, '147,112,219');
